/*
 * Lists the category names in a plain ListView. A tap closes the dialog and asks the current
 * MenuCardContent to focus that category. The activity must be a TakeawayActivity whose content is
 * a MenuCardContent at tap time, or the casts throw.
 */
package com.telvinor.android.activity.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telvinor.android.R;
import com.telvinor.android.activity.TakeawayActivity;
import com.telvinor.android.activity.content.MenuCardContent;

import java.util.ArrayList;

/**
 * Lists the menu's categories; picking one scrolls the menu to it.
 */
public class CategoryDialog extends CleanedTakeawayDialog {
    private final ArrayList<String> categoryNames;

    public CategoryDialog(Activity activity, ArrayList<String> categoryNames) {
        super(activity, ((TakeawayActivity) activity).getString(R.string.menu_page, R.string.menu_section, R.string.menu_categories), true);
        this.categoryNames = categoryNames;
    }

    @Override
    public String getTag() {
        return "CATEGORY_DIALOG";
    }

    @Override
    protected View getContent() {
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, categoryNames));
        // The tapped row's position becomes setFocusProduct's first argument, so categoryNames
        // must follow the menu's category order.
        list.setOnItemClickListener((parent, view, position, id) -> {
            close();
            ((MenuCardContent) ((TakeawayActivity) activity).getContent()).setFocusProduct(position, 0, false);
        });
        return list;
    }
}
