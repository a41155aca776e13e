package com.valbetec.massunfollower;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swiping a row to the right hands its position to the actions (the lists use it to whitelist
 * the user). While a row is being swiped, onDraw paints the whitelist button it uncovers.
 */
public class SwipeController extends ItemTouchHelper.Callback {

    private static final float BUTTON_WIDTH = 300;
    private static final float CORNERS = 16;
    private static final String BUTTON_TEXT = "Whitelist";

    private final SwipeControllerActions buttonsActions;
    private RecyclerView.ViewHolder currentItemViewHolder = null;

    public SwipeController(SwipeControllerActions buttonsActions) {
        this.buttonsActions = buttonsActions;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(0, ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        currentItemViewHolder = null;
        if (buttonsActions != null) {
            buttonsActions.onRightClicked(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // remembered for onDraw, forgotten once the row is back in place
            currentItemViewHolder = (dX != 0 || isCurrentlyActive) ? viewHolder : null;
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (currentItemViewHolder == viewHolder) {
            currentItemViewHolder = null;
        }
    }

    /**
     * Called from the list's item decoration, so it paints under the rows. Nothing is drawn when
     * no row is being swiped.
     */
    public void onDraw(Canvas c) {
        if (currentItemViewHolder != null) {
            drawButton(c, currentItemViewHolder);
        }
    }

    private void drawButton(Canvas c, RecyclerView.ViewHolder viewHolder) {
        View itemView = viewHolder.itemView;
        Paint p = new Paint();
        p.setAntiAlias(true);

        RectF button = new RectF(itemView.getLeft(), itemView.getTop(),
                itemView.getLeft() + BUTTON_WIDTH, itemView.getBottom());
        p.setColor(Color.parseColor("#4CAF50"));
        c.drawRoundRect(button, CORNERS, CORNERS, p);

        p.setColor(Color.WHITE);
        p.setTextSize(40);
        float textWidth = p.measureText(BUTTON_TEXT);
        c.drawText(BUTTON_TEXT, button.centerX() - textWidth / 2,
                button.centerY() + p.getTextSize() / 2 - p.descent() / 2, p);
    }
}
