package unnamed;

import android.content.Context;

import java.util.ArrayList;

/**
 * The editor's effect strip: one icon cell per entry, positions matching FilterEffects' numbers.
 */
public class EffectAdapter extends BackgroundAdapter {

    public EffectAdapter(Context context, ArrayList<Integer> imageIds) {
        // Copied into an array once, so later changes to the list don't reach the strip.
        super(context, toArray(imageIds));
    }
}
