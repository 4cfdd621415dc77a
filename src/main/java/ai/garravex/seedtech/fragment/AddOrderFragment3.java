/*
 * Declares an empty Fragment subclass that has no layout or behavior of its own.
 */
package ai.garravex.seedtech.fragment;

import android.support.v4.app.Fragment;

public class AddOrderFragment3 extends Fragment {

}
