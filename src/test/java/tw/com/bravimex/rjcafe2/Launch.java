package tw.com.bravimex.rjcafe2;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the app from its launcher activity under Robolectric, against
 * the server stand-ins, and prints the screen; then carries out the steps given in -Dsteps, a
 * semicolon-separated list of "type <id> <text>", "select <id> <item>", "tap <text, description or
 * id>" (or "tap <text> > <text>" for the second nearest to the first), "back", "allow" (grants
 * the permissions asked for), "location <lat> <lon>" (a GPS fix), and what push brings,
 * "push <title> <message> <order number>" and "register <registration id>", printing the screen
 * after each.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() throws Exception {
        App app = new App().start();
        System.out.println(app.screen());
        for (String step : System.getProperty("steps", "").split(";")) {
            String[] words = step.trim().split("\\s+", 3);
            switch (words[0]) {
                case "type":
                    app.type(words[1], words.length > 2 ? words[2] : "");
                    break;
                case "select":
                    app.select(words[1], words.length > 2 ? words[2] : "");
                    break;
                case "tap":
                    app.tap(step.trim().substring(4).trim());
                    break;
                case "back":
                    app.back();
                    break;
                case "allow":
                    app.allow();
                    break;
                case "location":
                    app.locate(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                    break;
                case "push":
                    String[] push = step.trim().split("\\s+");
                    app.push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", push[1])
                            .putExtra("message", push[2]).putExtra("OrderNumber", push[3]));
                    break;
                case "register":
                    app.push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", words[1]));
                    break;
                default:
                    continue;
            }
            System.out.println("> " + step.trim() + "\n" + app.screen());
        }
    }
}
