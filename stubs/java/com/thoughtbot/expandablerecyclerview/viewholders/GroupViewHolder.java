// Stand-in for the thoughtbot expandable RecyclerView library: the view holder of a group row; a click expands or collapses the group.
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Told of a click on a group row; returns whether the group is expanded afterwards.
     */
    public interface OnGroupClickListener {
        boolean onGroupClick(int flatPosition);
    }

    private OnGroupClickListener listener;
    private boolean shownExpanded;

    public GroupViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
            showExpanded(listener.onGroupClick(getAdapterPosition()));
        }
    }

    /**
     * Calls expand or collapse when the row shows the other state.
     */
    public void showExpanded(boolean expanded) {
        if (expanded == shownExpanded) {
            return;
        }
        shownExpanded = expanded;
        if (expanded) {
            expand();
        } else {
            collapse();
        }
    }

    public void expand() {
    }

    public void collapse() {
    }
}
