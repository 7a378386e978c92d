// Stand-in for the app store's billing service. It answers "not purchased" for every product;
// only a test's own call to grantForTest makes a product purchased.
package standin;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class BillingService {

    // product ids granted by tests in this process; empty at start
    private static final Set<String> sGranted = new HashSet<>();

    public static synchronized boolean isPurchased(Context context, String productId) {
        return sGranted.contains(productId);
    }

    /** Only tests call this. */
    public static synchronized void grantForTest(String productId) {
        sGranted.add(productId);
    }

    /** Tests: back to unpaid. */
    public static synchronized void reset() {
        sGranted.clear();
    }
}
