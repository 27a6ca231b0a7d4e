/*
 * Shows a full-screen, title-less screen whose body joins three string resources, separated by
 * blank lines, into one TextView. Both buttons simply close the activity.
 */
package llc.auroraappdesign.ybv;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class BuyApp extends Activity {
    
    public final static String PART_3 = "DNXw+yzO+Ud4AHfSG4J5fFSl/Na+k7NOXebTqx19+T/rVrgXj2vkXTcQ/K8jdRI8gc7uWplcMr3+d2i2kUvJKFa7bmLTNWPKcP6HHVp7cXePM4LnxD1eMu4XLCiHrpyrBiTAfwIDAQAB";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        // Must run before setContentView; requesting a window feature after the content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.buy_app);
        
        final Button upgrade = (Button) findViewById(R.id.buy_app_purchase_button);
        // The purchase button only finishes the activity, exactly as the later button does.
        upgrade.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    
        final Button later = (Button) findViewById(R.id.buy_app_later_button);
        later.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        
        final String text1 = getResources().getString(R.string.buy_app_text_1);
        final String text2 = getResources().getString(R.string.buy_app_text_2);
        final String text3 = getResources().getString(R.string.buy_app_text_3);
        // Example: texts "A", "B" and "C" give "A\n\nB\n\nC", one blank line between paragraphs.
        final String text = text1 + "\n\n" + text2 + "\n\n" + text3;  
        final TextView appText = (TextView) findViewById(R.id.buy_app_text_view);
        appText.setText(text);

    }
    
}
