// The launcher behind ./run: starts MainActivity on the stand-in phone with the options in run.args,
// performs the steps that follow them and prints the screen after launch and after each step.
package phone;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Run {
    @Test
    public void run() {
        List<String> options = new ArrayList<>();
        List<String> steps = new ArrayList<>();
        for (String arg : System.getProperty("run.args", "").split("\u001f")) {
            if (arg.startsWith("--")) {
                options.add(arg);
            } else if (!arg.isEmpty()) {
                steps.add(arg);
            }
        }
        Phone phone = Phone.launch(options.toArray(new String[0]));
        System.out.print("== launch\n" + phone.screen());
        for (String step : steps) {
            phone.step(step);
            System.out.print("== " + step + "\n" + phone.screen());
        }
        System.out.flush();
    }
}
