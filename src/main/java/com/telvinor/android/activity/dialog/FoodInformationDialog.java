/*
 * Shows the allergens, additives and nutrition facts of a product's selected size, or of a choice,
 * as a read-only list. mapInformation flattens this data into one list of strings, where the
 * ALLERGIES, ADDITIVES, NUTRITION_FACTS and DISCLAIMER constants act as markers followed by each
 * section's entries. The inner adapter turns markers into bold localized headings or a disclaimer
 * with a tappable mail link, and shows other strings as they are. The product or choice is saved
 * in the instance state and read back in restoreDialog, which rebuilds the list.
 */
package com.telvinor.android.activity.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.telvinor.android.R;
import com.telvinor.android.activity.TakeawayActivity;
import com.telvinor.android.data.Choice;
import com.telvinor.android.data.Product;
import com.telvinor.android.util.RandomStringGenerator;
import com.telvinor.android.views.TakeawayTextView;

import java.util.ArrayList;
import java.util.List;

public class FoodInformationDialog extends TakeawayDialog {
    public static final String TAG = "FOOD_INFORMATION_DIALOG";
    /**
     * Marker values stored in items; getView finds them with equals. List entries are prefixed
     * with "- ", so they cannot match a marker.
     */
    public static final String NUTRITION_FACTS = "NUTRITION_FACTS";
    public static final String ADDITIVES = "ADDITIVES";
    public static final String ALLERGIES = "ALLERGIES";
    public static final String DISCLAIMER = "DISCLAIMER";
    private Product product;
    private Choice choice;
    private ListView listView;
    /**
     * Null until mapInformation runs. Both constructors run it, so the list exists before
     * getContent hands it to the adapter.
     */
    private List<String> items;


    public FoodInformationDialog(TakeawayActivity activity, @NonNull Product product) {
        super(activity, activity.getString(R.string.menu_page, R.string.info_section, R.string.info_aa_dialog_title), true, false);

        this.product = product;
        this.mapInformation();
    }

    public FoodInformationDialog(TakeawayActivity activity, @NonNull Choice choice) {
        super(activity, activity.getString(R.string.menu_page, R.string.info_section, R.string.info_aa_dialog_title), true, false);

        this.choice = choice;
        this.mapInformation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Only 3 Lines allowed in the header
        dialogHeader.setMaxLines(3);
        dialogHeader.setTextSize(18);
        // Header text beyond three lines is cut with an ellipsis at the end.
        dialogHeader.setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only non-null values are stored, so on restore getSerializable yields null for the
        // absent key and mapInformation follows the other branch.
        if (product != null) {
            outState.putSerializable("product", product);
        }

        if (choice != null) {
            outState.putSerializable("choice", choice);
        }
    }

    @Override
    public void restoreDialog(Bundle savedInstanceState) {
        super.restoreDialog(savedInstanceState);

        if (savedInstanceState != null) {
            product = (Product) savedInstanceState.getSerializable("product");
            choice = (Choice) savedInstanceState.getSerializable("choice");
            // Rebuilds items from the restored product or choice.
            this.mapInformation();
        }
    }

    @Override
    protected View getContent() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.food_information_dialog, null);
        listView = view.findViewById(R.id.listView);

        listView.setAdapter(new DialogListAdapter(activity, items));

        return view;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Builds items in a fixed order: allergy heading and entries, additive heading and entries,
     * nutrition heading and text, then the disclaimer marker only if anything was added. A product
     * wins when both product and choice are set; with neither, items stays empty. Example:
     * allergens [a, b] with looked-up texts "Milk" and "", plus no additives or facts, give
     * [ALLERGIES, "- Milk", DISCLAIMER].
     */
    private void mapInformation() {
        this.items = new ArrayList<>();
        List<String> allergies = null;
        List<String> additives = null;
        String facts = null;

        // Check for which product we try to open the popup.
        // This can be a product or choice (product = spaghetti pomdoro / choice = small)
        if (product != null) {
            // Requires the selected size and its food information to be non-null.
            allergies = product.getSelectedSize().getFoodInformation().getAllergensIdList();
            additives = product.getSelectedSize().getFoodInformation().getAdditivesIdList();
            facts = product.getSelectedSize().getFoodInformation().getNutritionFacts();

        } else if (choice != null) {
            allergies = choice.getFoodInformation().getAllergensIdList();
            additives = choice.getFoodInformation().getAdditivesIdList();
            facts = choice.getFoodInformation().getNutritionFacts();
        }

        // Check for allergens
        if (allergies != null && !allergies.isEmpty()) {
            items.add(ALLERGIES);

            for (String id : allergies) {
                String allergyText = dataset.getAAString(id);

                // Ids whose looked-up text is empty are dropped, but the heading stays even if
                // every entry is dropped.
                if ( allergyText.length() > 0) {
                    items.add("- " + allergyText);
                }
            }
        }

        // Check for additives
        if (additives != null && !additives.isEmpty()) {
            items.add(ADDITIVES);

            for (String id : additives) {
                String additiveText = dataset.getAAString(id);

                if (additiveText.length() > 0) {
                    // Ids starting with "new_10" follow the sulfite rules below, applied after the
                    // empty-text filter. Example: [new_10, new_10_1] takes the one-granular branch
                    // and lists only new_10_1. [new_10, new_10_1, new_10_2] lists only new_10_1.
                    // [new_10] alone lists new_10.
                    if (id.startsWith("new_10")){
                        // Sulfit Logic
                        if (!additives.contains("new_10_1") && !additives.contains("new_10_2")) {
                            // Neither is present - use general sulfites
                            items.add("- " + additiveText);
                        } else if (additives.contains("new_10_1") && additives.contains("new_10_2")) {
                            // Both present - add only the first granular sulfite
                            if (id.equals("new_10_1")) {
                                items.add("- " + additiveText);
                            }
                        } else if (additives.contains("new_10_1") || additives.contains("new_10_2")) {
                            // Only one of the granular sulfites present - use granular
                            if (!id.equals("new_10")) {
                                items.add("- " + additiveText);
                            }
                        }
                    } else {
                        items.add("- " + additiveText);
                    }
                }
            }
        }

        // Check for nutrition facts
        if (facts != null && !facts.isEmpty()) {
            items.add(NUTRITION_FACTS);
            // Nutrition facts go in as one row of raw text with no "- " prefix.
            items.add(facts);
        }

        if (!items.isEmpty()) {
            // The disclaimer closes every non-empty list, so it is always the last row.
            items.add(DISCLAIMER);
        }
    }

    /**
     * Renders the item rows by reading the outer items field at each position. Every row is
     * disabled, so taps reach only the mail link span.
     */
    private class DialogListAdapter extends ArrayAdapter<String> {

        DialogListAdapter(TakeawayActivity context, List<String> items) {
            super(context, R.layout.dialog_list_item, items);

        }

        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {

            // Holder type is shared with ListDialog. Recycled rows keep their holder in the view
            // tag, so findViewById runs once per created view.
            ListDialog.DialogItemHolder holder;
            View view = convertView;

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (activity.isTablet()) {
                    view = inflater.inflate(R.layout.dialog_list_item_tablet, parent, false);
                } else {
                    view = inflater.inflate(R.layout.dialog_list_item, parent, false);
                }

                view.setWillNotCacheDrawing(true);

                holder = new ListDialog.DialogItemHolder();
                holder.itemText = view.findViewById(R.id.dialogItemText);
                holder.dividerLine = view.findViewById(R.id.dividerLine);

                view.setTag(holder);
            } else {
                holder = (ListDialog.DialogItemHolder) view.getTag();
            }

            // Reset on every bind, because a recycled row may come from any position.
            holder.dividerLine.setVisibility(View.GONE);

            // Each branch sets the typeface explicitly, since a recycled row may still be bold or
            // italic from its previous position.
            if (items.get(position).equals(ALLERGIES)) {
                holder.itemText.setTypeface(null, Typeface.BOLD);
                holder.itemText.setText(activity.getString(R.string.menu_page, R.string.info_section, R.string.info_aa_allergens));
            } else if (items.get(position).equals(ADDITIVES)) {
                holder.itemText.setTypeface(null, Typeface.BOLD);
                holder.itemText.setText(activity.getString(R.string.menu_page, R.string.info_section, R.string.info_aa_additives));
            } else if (items.get(position).equals(NUTRITION_FACTS)) {
                holder.itemText.setTypeface(null, Typeface.BOLD);
                holder.itemText.setText(activity.getString(R.string.menu_page, R.string.info_section, R.string.info_nutrition_title));
            } else if (items.get(position).equals(DISCLAIMER)) {
                // The support-name text replaces "$mailaddress", and its position in the result is
                // then located to attach the link.
                String mailAddressPlaceHolder = activity.getString(R.string.menu_page, R.string.info_section, R.string.info_aa_disclaimer_cs_name);
                String indexText = activity.getString(R.string.menu_page, R.string.info_section, R.string.info_aa_disclaimer_v2);
                indexText = indexText.replace("$mailaddress", mailAddressPlaceHolder);

                SpannableString spannableString = new SpannableString(indexText);

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // Opens a mail chooser addressed to the current country's support email.
                        // The subject has the form "<subject> - [<case label> #<8 random chars>]",
                        // and a preset body is added.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + dataset.getCurrentCountry().getCustomerSupportEmail()));
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.menu_page, R.string.info_section, R.string.info_aa_email_subject)
                                + " - [" + activity.getString(R.string.takeaway_page, R.string.sidebar_section, R.string.sidebar_mail_subject_case)
                                + " #" + RandomStringGenerator.generateRandomString(8) + "]");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.foodtracker_page, R.string.popup_section, R.string.popup_mail_body));
                        activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.takeaway_page, R.string.sidebar_section, R.string.sidebar_email_client_selector)));
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        // The link is drawn in deep_sky_blue with no underline.
                        ds.setColor(ContextCompat.getColor(activity, R.color.deep_sky_blue));
                        ds.setUnderlineText(false);
                    }
                };

                // indexOf returns -1 when the name is absent, which setSpan rejects, so the
                // disclaimer text must contain the name after substitution.
                int start = spannableString.toString().indexOf(mailAddressPlaceHolder);
                int end = start + mailAddressPlaceHolder.length();
                spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Set the last item italic
                holder.itemText.setTypeface(null, position == items.size() - 1 ? Typeface.ITALIC : Typeface.NORMAL);
                // Set as SPANNABLE so the link span is kept. Because a non-empty list always ends
                // with DISCLAIMER, the italic test above makes this row italic.
                holder.itemText.setText(spannableString, TextView.BufferType.SPANNABLE);
                // LinkMovementMethod lets the span react to taps even though isEnabled returns
                // false for the row.
                holder.itemText.setMovementMethod(LinkMovementMethod.getInstance());

            } else {
                // Set the last item italic
                holder.itemText.setTypeface(null, position == items.size() - 1 ? Typeface.ITALIC : Typeface.NORMAL);
                // Entry and facts rows are never last, so the italic test above yields NORMAL
                // here.
                holder.itemText.setText(items.get(position));
            }

            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            // No row can be selected or clicked as a list item.
            return false;
        }
    }
}
