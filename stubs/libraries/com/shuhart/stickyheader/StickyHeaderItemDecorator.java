/*
 * Draws the top item's section header over the list from one reused holder. A later section header
 * closer than the header's height pushes it up: with a 60-pixel header and the next header's top
 * at 20, the offset is -40.
 */
package com.shuhart.stickyheader;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the sticky-header library, which no registry here serves: draws the header of the
 * section at the top of the list over it while the list scrolls; the next section's header
 * pushes it up as it arrives.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class StickyHeaderItemDecorator extends RecyclerView.ItemDecoration {

    private final StickyAdapter adapter;
    private RecyclerView.ViewHolder headerHolder;

    public StickyHeaderItemDecorator(StickyAdapter adapter) {
        this.adapter = adapter;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addItemDecoration(this);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        View top = parent.getChildAt(0);
        int topPosition = top == null ? RecyclerView.NO_POSITION : parent.getChildAdapterPosition(top);
        if (topPosition == RecyclerView.NO_POSITION || topPosition >= adapter.getItemCount()) {
            return;
        }
        int headerPosition = adapter.getHeaderPositionForItem(topPosition);
        View header = bindHeader(parent, headerPosition);

        int offset = 0;
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && position != headerPosition
                    && adapter.getHeaderPositionForItem(position) == position) {
                offset = Math.min(0, child.getTop() - header.getHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(0, offset);
        header.draw(canvas);
        canvas.restore();
    }

    private View bindHeader(RecyclerView parent, int headerPosition) {
        if (headerHolder == null) {
            headerHolder = adapter.onCreateHeaderViewHolder(parent);
        }
        adapter.onBindHeaderViewHolder(headerHolder, headerPosition);
        View view = headerHolder.itemView;
        view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }
}
