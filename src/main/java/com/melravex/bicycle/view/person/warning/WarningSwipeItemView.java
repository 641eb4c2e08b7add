/*
 * Builds one swipeable row: a content layout the user drags left to uncover a delete button behind
 * it, in one of two layouts chosen by the y field of the Coordinate argument. onSwipeTouch moves
 * the content with the finger and on release snaps it back or fully open, using a swipe width
 * measured from the delete button and saved in preferences per layout type. isOpen and isDragged
 * are shared by the touch handling, openMenu and closeMenu; they decide whether a drag opens or
 * closes the row and whether the touch is consumed. Click handlers for delete, open, content and
 * read are attached from outside.
 */
package com.melravex.bicycle.view.person.warning;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.util.PrefUtil;
import com.melravex.bicycle.view.person.message.adapter.Coordinate;

public class WarningSwipeItemView extends RelativeLayout implements View.OnClickListener {

    private TextView deleteView;
    public TextView readView;
    private LinearLayout contentLayout;
    private Context context;
    /**
     * Row position, stored as the delete button's tag.
     */
    private int positions;
    public int menuType;
    private ImageView openView;
    private Coordinate list_item_infos;
    /**
     * Pixels the content slides to be fully open; reloaded from preferences on every touch.
     */
    private int swipeWidth;
    /**
     * Raw x where the current touch went down; drag distance is measured from it.
     */
    private int downX;
    /**
     * Set while the content is dragged or open, and returned from onSwipeTouch to consume the
     * touch.
     */
    boolean isDragged = false;
    /**
     * True once the content sits fully open, so the next drag is read as a move back to the right.
     */
    boolean isOpen = false;
    public int itemType;

    public WarningSwipeItemView(Context context, AttributeSet attrs, int posit, Coordinate list_item_info) {
        super(context, attrs, posit);
        initViews(context, list_item_info);
    }

    public WarningSwipeItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, null);
    }

    public WarningSwipeItemView(Context context, Integer position, Coordinate list_item_info) {
        this(context, null, position, list_item_info);
        // Set only after the chained constructor ran initViews, so the delete tag is set again
        // here with this position.
        positions = position;
        if (deleteView != null) {
            deleteView.setTag(positions);
        }
    }

    private void initViews(final Context context2, Coordinate list_item_info) {

        context = context2;
        list_item_infos = list_item_info;
        // A null list_item_info, as from the two-argument XML constructor, falls back to menuType 0.
        menuType = list_item_infos != null ? list_item_infos.y : 0;
        LayoutInflater inflater = null;
        // Type 0 uses ft_warning_move with a delete button and a click listener on the content;
        // type 1 uses routell_move, which also has an open button; any other type inflates
        // nothing.
        if (menuType == 0) {
            inflater = LayoutInflater.from(context2);
            inflater.inflate(R.layout.ft_warning_move, this, true);
            deleteView = (TextView) findViewById(R.id.delete);
            deleteView.setTag(positions);
            contentLayout = (LinearLayout) findViewById(R.id.bill_ll);
            contentLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return onSwipeTouch(v, event, menuType);
                }
            });
            contentLayout.setOnClickListener(this);
        }

        if (menuType == 1) {
            inflater = LayoutInflater.from(context2);
            inflater.inflate(R.layout.routell_move, this, true);
            deleteView = (TextView) findViewById(R.id.route_delete);
            deleteView.setTag(positions);
            openView = (ImageView) findViewById(R.id.route_open);
            contentLayout = (LinearLayout) findViewById(R.id.routmove_ll);
            contentLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return onSwipeTouch(v, event, menuType);
                }
            });

        }

    }

    /**
     * 根据触屏事件实现内容布局的左滑
     */
    protected boolean onSwipeTouch(View view, MotionEvent event, int menuType0) {

        if (menuType0 == 0) {
            // A stored 0 means no width saved yet, so the delete button's current width is
            // measured and saved; if the button has not been laid out it measures 0 and the lookup
            // repeats on the next touch. Each type has its own key since each layout has its own
            // delete button.
            swipeWidth = PrefUtil.getInt(context, "bottomWidth");
            if (swipeWidth == 0) {
                swipeWidth = deleteView.getWidth();
                PrefUtil.putInt(context, "bottomWidth", swipeWidth);
            }
        }

        if (menuType0 == 1) {
            swipeWidth = PrefUtil.getInt(context, "TwoBottomWidth");
            if (swipeWidth == 0) {
                swipeWidth = deleteView.getWidth();
                PrefUtil.putInt(context, "TwoBottomWidth", swipeWidth);
            }

        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen x is used so the measured distance is not shifted by the content's
                // own translation.
                downX = (int) event.getRawX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // With swipeWidth 200, a release at -60 animates back to 0 and one at -130 snaps
                // to -200. The half width uses integer division, so a width of 201 gives a
                // threshold of -100.
                float touchCurrentDownx = view.getTranslationX();

                //当view左滑未超出删除view一半的宽度，恢复
                if (touchCurrentDownx <= 0 && touchCurrentDownx > -(swipeWidth / 2)) {

                    ObjectAnimator animator = ObjectAnimator
                            .ofFloat(view, "translationX", touchCurrentDownx, 0).setDuration(100);
                    animator.start();
                    // The flags clear only when the snap-back ends or is cancelled, so for those
                    // 100 ms the row still reads as open or dragged.
                    animator.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isOpen = false;
                            isDragged = false;

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            isOpen = false;
                            isDragged = false;
                        }
                    });
                }

                //当view超出删除一半宽度，向左完全显示
                if (touchCurrentDownx <= -(swipeWidth / 2) && touchCurrentDownx > -swipeWidth) {

                    ObjectAnimator.ofFloat(view, "translationX", touchCurrentDownx, -swipeWidth).setDuration(100).start();
                    // Unlike the snap-back, the flags are set at once, before the animation
                    // finishes.
                    isDragged = true;
                    isOpen = true;

                }
            }
            break;
            case MotionEvent.ACTION_MOVE:
                // 手指左右移动的距离
                int motionDistance = (int) (event.getRawX() - downX);
                // When open, a rightward drag d between 0 and swipeWidth sets the translation to d
                // - swipeWidth; with width 200 a drag of 50 gives -150. The break skips the
                // leftward handling, so an open row is not pushed further left.
                if (isOpen) {
                    //完全展开后向右恢复侧滑范围
                    if (motionDistance > 0 && motionDistance < swipeWidth) {

                        view.setTranslationX(motionDistance - swipeWidth);
                        isDragged = true;
                    }
                    break;
                }

                //向左滑动侧滑范围
                if (motionDistance < 0 && Math.abs(motionDistance) < swipeWidth) {

                    // The content follows the finger while the leftward drag is shorter than
                    // swipeWidth; beyond that it stays where it last was.
                    view.setTranslationX(motionDistance);
                    isDragged = true;
                }
                break;
        }
        // Returning true stops the content view's own touch handling, so a touch that moved the
        // row does not also count as a click.
        return isDragged;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /** 删除的点击事件 */
    public void setClick(OnClickListener listener) {
        // The delete button's tag holds the row position for the listener to read.
        deleteView.setOnClickListener(listener);
    }

    /**打开 */
    public void setOpenClick(OnClickListener listener) {
        // openView exists only in type 1 rows.
        openView.setOnClickListener(listener);
    }

    /**点击事件*/
    public void setLlClck(OnClickListener listener) {
        // For type 0 rows this replaces the row's own click listener set in initViews.
        contentLayout.setOnClickListener(listener);


    }

    //已读处理
    public void setReadClick(OnClickListener listener) {
        // readView is not assigned in this class, so it must be set from outside before this is
        // called.
        readView.setOnClickListener(listener);

    }

    /** 打开 菜单 */
    public void openMenu() {

        // readView's width counts only when one was set from outside.
        int width11 = deleteView.getWidth() + (readView != null ? readView.getWidth() : 0);
        // Always starts from 0, so a row already partly dragged jumps back before sliding open
        // over 300 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(contentLayout, "translationX", 0, -width11).setDuration(300);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isOpen = true;
                isDragged = true;

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isOpen = false;
                isDragged = false;
            }
        });

    }

    /** 恢复菜单 */
    public void closeMenu() {
        // Starts and ends at 0, so the content returns to rest at once; the 300 ms run only delays
        // clearing the flags until it ends.
        ObjectAnimator animator = ObjectAnimator.ofFloat(contentLayout,
                "translationX", 0, 0).setDuration(300);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isOpen = false;
                isDragged = false;

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isOpen = false;
                isDragged = false;
            }
        });
    }

}
