/*
 * Constructing it takes a context, a category and a callback, and keeps none of them.
 */
package calculator.applock;

import android.content.Context;


import java.util.ArrayList;

public class AppGroupBuilder {

    public AppGroupBuilder(Context myContext, String category, AdCallback callback) {
        new ArrayList<>();
    }
}
