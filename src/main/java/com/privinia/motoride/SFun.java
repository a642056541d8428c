package com.privinia.motoride;

import android.content.Context;

/**
 * Created by MainActivity.onCreate with the activity, which calls nothing else of it: it only
 * keeps the context.
 */
public class SFun {

    private Context myContext;

    public SFun(Context context) {
        myContext = context;
    }
}
