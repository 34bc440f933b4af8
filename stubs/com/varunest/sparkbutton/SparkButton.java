// Stand-in for SparkButton, which the registry does not serve: a star placeholder (a gold disc)
// that inflates from a layout, and whose playAnimation() plays a short pop of the star.
package com.varunest.sparkbutton;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SparkButton extends ImageView {

    public SparkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShapeDrawable star = new ShapeDrawable(new OvalShape());
        star.getPaint().setColor(0xFFFFC107);
        star.setIntrinsicWidth(48);
        star.setIntrinsicHeight(48);
        setImageDrawable(star);
    }

    // Plays the pop: the star grows by a third and settles back.
    public void playAnimation() {
        animate().scaleX(1.3f).scaleY(1.3f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                animate().scaleX(1f).scaleY(1f).setDuration(150);
            }
        });
    }
}
