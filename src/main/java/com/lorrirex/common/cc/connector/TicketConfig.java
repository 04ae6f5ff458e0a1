/*
 * Keeps one process-wide ticket string, loaded once from private SharedPreferences when the
 * instance is created and written back on each change. Reads return the in-memory copy, which is
 * empty rather than null when nothing is stored.
 */
package com.lorrirex.common.cc.connector;

import android.content.Context;
import android.content.SharedPreferences;

public class TicketConfig {

    private static final String          KEY_TICKET  = "Ticket";
    private static final String          SP_NAME     = "Ticket";

    private static volatile TicketConfig mInstance   = null;

    private String                       mTicket     = null;
    private Context                      mContext    = null;

    /**
     * Keeps the application context so the long-lived singleton does not hold the passed-in
     * component.
     */
    private TicketConfig(Context context) {
        mContext = context.getApplicationContext();
        mTicket = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_TICKET, "");
    }

    /**
     * Only the first call's context is used; later calls return the same instance whatever they
     * pass.
     */
    public static TicketConfig getInstance(Context context) {
        if (mInstance == null) {
            synchronized (TicketConfig.class) {
                if (mInstance == null) {
                    mInstance = new TicketConfig(context);
                }
            }
        }
        return mInstance;
    }

    public void clear() {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(KEY_TICKET);
        // commit() finishes writing before it returns, so clear() and setTicket() block the
        // calling thread.
        editor.commit();

        mTicket = "";
    }

    public String getTicket() {
        return mTicket;
    }

    public void setTicket(String ticket) {
        // Null is stored as an empty string, the same value clear() leaves and the constructor
        // loads when no ticket is stored.
        if (ticket == null) {
            ticket = "";
        }
        mTicket = ticket;
        SharedPreferences.Editor editor = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_TICKET, ticket);
        editor.commit();
    }

}
