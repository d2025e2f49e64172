/*
 * Lists a product's addition groups in a RecyclerView and records what the user picks.
 * AdditionsStateHolder maps each group id to an ordered set of addition ids. onBindViewHolder
 * builds radio buttons for SPINNER groups and check boxes for the others, checks them from that
 * set, and on each change updates the set and notifies the listener. updateData replaces the
 * groups, the menu and the whole selection, preselecting the first addition id of each non-empty
 * SPINNER group. The constructor preselects nothing.
 */
package com.telvinor.android.newarch.additions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvinor.android.R;
import com.telvinor.android.repositories.menu.model.Menu;
import com.telvinor.android.repositories.menu.model.products.Addition;
import com.telvinor.android.repositories.menu.model.products.AdditionGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * One row per addition group: a single choice (SPINNER, the first preselected) or check boxes.
 */
public class AdditionsListAdapter extends RecyclerView.Adapter<AdditionsListAdapter.ViewHolder> {

    /**
     * Called after every check or uncheck, with no details; the receiver reads the current state
     * holder.
     */
    public interface OnSelectionChangedListener {
        void onChanged();
    }

    /**
     * The selected addition ids per group id.
     */
    public static class AdditionsStateHolder {
        /**
         * Linked map and sets keep groups in the order they were first used and ids in the order
         * they were picked.
         */
        private final Map<String, Set<String>> selected = new LinkedHashMap<>();

        /**
         * Returns additions group by group in pick order, resolving each id through the menu.
         */
        public ArrayList<Addition> getAllSelectedAdditions(Menu menu) {
            ArrayList<Addition> additions = new ArrayList<>();
            for (Set<String> ids : selected.values()) {
                for (String id : ids) {
                    Addition addition = menu.getAddition(id);
                    // Ids the menu does not resolve are skipped.
                    if (addition != null) {
                        additions.add(addition);
                    }
                }
            }
            return additions;
        }

        /**
         * Creates and stores an empty set on first lookup, so binding a group adds an entry for
         * it.
         */
        private Set<String> of(String groupId) {
            Set<String> ids = selected.get(groupId);
            if (ids == null) {
                ids = new LinkedHashSet<>();
                selected.put(groupId, ids);
            }
            return ids;
        }
    }

    private final Context context;
    private final OnSelectionChangedListener listener;
    private ArrayList<AdditionGroup> groups;
    private Menu menu;
    private AdditionsStateHolder stateHolder = new AdditionsStateHolder();

    public AdditionsListAdapter(Context context, ArrayList<AdditionGroup> groups, Menu menu, OnSelectionChangedListener listener) {
        this.context = context;
        this.groups = groups;
        this.menu = menu;
        this.listener = listener;
    }

    public void updateData(ArrayList<AdditionGroup> groups, Menu menu) {
        this.groups = groups;
        this.menu = menu;
        // A new holder is created, so a holder obtained earlier from getAdditionsStateHolder no
        // longer reflects later choices.
        stateHolder = new AdditionsStateHolder();
        for (AdditionGroup group : groups) {
            if (group.getType() == AdditionGroup.LayoutType.SPINNER && !group.getAdditionIds().isEmpty()) {
                // Preselects the first listed addition id of each SPINNER group, giving
                // single-choice groups a selection from the start.
                stateHolder.of(group.getId()).add(group.getAdditionIds().get(0));
            }
        }
        notifyDataSetChanged();
    }

    public AdditionsStateHolder getAdditionsStateHolder() {
        return stateHolder;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.additions_group_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AdditionGroup group = groups.get(position);
        // The button listeners below share this set, so a change made on screen is written
        // straight into the state holder.
        final Set<String> selected = stateHolder.of(group.getId());
        holder.name.setText(group.getName());
        // Holders are reused, so buttons from the previous group are removed first.
        holder.container.removeAllViews();
        // Radio buttons go into their own RadioGroup so only one can be checked; check boxes go
        // straight into the container.
        ViewGroup choices = group.getType() == AdditionGroup.LayoutType.SPINNER ? new RadioGroup(context) : holder.container;
        for (final Addition addition : menu.getAdditions(group.getId())) {
            CompoundButton button = group.getType() == AdditionGroup.LayoutType.SPINNER ? new RadioButton(context) : new CheckBox(context);
            button.setText(addition.getName());
            // The checked state is set before the listener is attached, so restoring it does not
            // count as a change.
            button.setChecked(selected.contains(addition.getId()));
            final boolean single = group.getType() == AdditionGroup.LayoutType.SPINNER;
            button.setOnCheckedChangeListener((b, checked) -> {
                if (checked && single) {
                    // Clearing before adding keeps at most one id in a single-choice group.
                    selected.clear();
                }
                if (checked) {
                    selected.add(addition.getId());
                } else {
                    selected.remove(addition.getId());
                }
                // Also runs on unchecking, including when a radio group unchecks the previously
                // chosen button.
                listener.onChanged();
            });
            choices.addView(button);
        }
        if (choices != holder.container) {
            // The RadioGroup is added after it holds all its buttons.
            holder.container.addView(choices);
        }
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final LinearLayout container;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.additionGroupName);
            container = itemView.findViewById(R.id.additionGroupChoices);
        }
    }
}
