package com.zallelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import com.zallelix.dao.LecherDAO;
import com.zallelix.service.HandlerMessages;
import com.zallelix.service.LecherDBOpenHelper;
import com.zallelix.service.SendEmailService;

/**
 * Base of the screens: logging, access to the marks, messages and the crash report
 */
public abstract class AbstractActivity extends Activity {

    /**
     * Development mode: logs are written only when set
     */
    public static final boolean DEV_MOD = false;

    /**
     * Shows the messages sent by this screen: the caller's one when given as
     * {@link MainActivity#PARAM_MESSENGER}, else this screen's own
     */
    protected Messenger messenger;

    /**
     * Open from onCreate to onDestroy
     */
    private LecherDAO dao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An uncaught exception shows the crash report; the process is ended so that the
        // report starts in a new one.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            staticLog(getClass(), Log.ERROR, "Uncaught exception", throwable);
            startActivity(UtilsActivity.doUncaughtException(this, thread, throwable)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            Process.killProcess(Process.myPid());
        });

        if (getIntent() != null) {
            messenger = getIntent().getParcelableExtra(MainActivity.PARAM_MESSENGER);
        }
        if (messenger == null) {
            messenger = new Messenger(new HandlerMessages(this));
        }

        dao = new LecherDAO(this, new LecherDBOpenHelper(this));
        dao.open();
    }

    @Override
    protected void onDestroy() {
        dao.close();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SendEmailService.SEND_EMAIL) {
            log(Log.INFO, "Send e-mail panel closed with result " + resultCode);
        }
    }

    /**
     * @return the marks, open while this screen lives
     */
    public final LecherDAO getDao() {
        return dao;
    }

    /**
     * Shows a text as a toast through {@link #messenger}
     *
     * @param text the text to show
     */
    protected final void sendMessage(String text) {
        try {
            messenger.send(Message.obtain(null, 0, text));
        } catch (RemoteException e) {
            log(Log.ERROR, "Cannot send message " + text, e);
        }
    }

    protected final void log(final int priority, final String message) {
        log(priority, message, null);
    }

    protected final void log(final int priority, final String message, final Throwable throwable) {
        staticLog(getClass(), priority, message, throwable);
    }

    public static void staticLog(final Class<?> clazz, final int priority, final String message,
                                 final Throwable throwable) {
        // Nothing is logged unless DEV_MOD is set.
        if (DEV_MOD) {
            String tag = clazz.getSimpleName();
            // android limits the length of log tags
            if (tag.length() >= 23) {
                tag = tag.substring(0, 22);
            }
            if (Log.isLoggable(tag, priority)) {
                Log.println(priority, tag, message + (throwable != null ? "\n" + Log.getStackTraceString(throwable) : ""));
            }
        }
    }
}
