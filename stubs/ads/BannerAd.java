/*
 * Stand-in for the ad network's banner, which is not rebuilt here: it fetches nothing and shows
 * a plain placeholder in the banner slot.
 */
package ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BannerAd {

    public void loadBanner(Activity activity, RelativeLayout bannerLayout) {
        TextView placeholder = new TextView(activity);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.GRAY);
        placeholder.setPadding(16, 16, 16, 16);
        bannerLayout.addView(placeholder, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }
}
