/*
 * Robolectric tests that open the More tab's screens from MainActivity and walk the instructions
 * pager. Open takes the button id, the expected activity class and a title string resource, and
 * its result is handed to Up before the next button is tried. The instructions test pages through
 * every image and checks that only the last page shows the done label.
 */
package mia.emergency_georgia_112;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

/** More tab: instructions, about us, contact us and the survey. */
public class MoreTest extends AppTestBase {

    @Test
    public void MoreMenuOpensEachScreen() throws Exception {
        Registered();
        MainActivity main = StartApp(MainActivity.class);
        Up(Open(main, R.id.btnInstruction, InstructionsActivity.class, R.string.application_instruction));
        Up(Open(main, R.id.btnAboutUs, AboutUsActivity.class, R.string.about_us));
        Up(Open(main, R.id.btnContactUs, ContactUsActivity.class, R.string.contact_us));
        WebViewActivity survey = Open(main, R.id.btnSurvey, WebViewActivity.class, R.string.survey);
        // The whole last loaded URL of the survey WebView is compared, and it must contain
        // USERNAME.
        assertEquals("https://survey.example:9696/questionary/en/" + USERNAME + "?fbclid=IwAR20znjBHb5QWrKGKIfoYJOxbvNbhWnvikL1tOvwr6oVXIMtcvMMFjUWGAw",
                shadowOf((WebView) survey.findViewById(R.id.webView)).getLastLoadedUrl());
        Up(survey);
    }

    @Test
    public void InstructionsShowFivePagesThenDoneOpensMain() throws Exception {
        Registered();
        InstructionsActivity instructions = Open(StartApp(MainActivity.class), R.id.btnInstruction, InstructionsActivity.class, R.string.application_instruction);
        ViewPager pager = instructions.findViewById(R.id.pager);
        int[] images = {R.drawable.inst_1_en, R.drawable.inst_2_en, R.drawable.inst_3_en, R.drawable.inst_4_chati_en, R.drawable.inst_5_sos_en};
        assertEquals(images.length, pager.getAdapter().getCount());
        View done = instructions.findViewById(R.id.lblDone);
        // Each page is made current without animation, and its image is found by the tag
        // "intruction_" plus the index and matched by drawable resource id; lblDone is invisible
        // on pages 0 to 3 and visible only on the last one, index 4.
        for (int i = 0; i < images.length; i++) {
            pager.setCurrentItem(i, false);
            ImageView image = pager.findViewWithTag("intruction_" + i);
            assertEquals(images[i], shadowOf(image.getDrawable()).getCreatedFromResId());
            assertEquals(i == 4 ? View.VISIBLE : View.INVISIBLE, done.getVisibility());
        }
        // Done starts MainActivity and finishes the instructions screen.
        done.performClick();
        Next(instructions, MainActivity.class);
        assertTrue(instructions.isFinishing());
    }
}
