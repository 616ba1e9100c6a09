package net.rendador;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.cm.clnlib.push.model.notify.BaseShow;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows queued popups one at a time, lowest priority value first (in arrival order among equals),
 * and the next one when the shown one closes.
 */
public class PopupManager
{
    static PopupManager instance;

    Handler handler;
    final List<Entry> queue = new ArrayList<>();
    DialogStylePopup showing;

    /**
     * A queued popup and, when it was queued wrapped, its window.
     */
    static class Entry
    {
        PopupBase popup;
        DialogStylePopup window;

        Entry(PopupBase popup, DialogStylePopup window)
        {
            this.popup = popup;
            this.window = window;
        }
    }

    private PopupManager(Context context)
    {
        handler = new Handler(context.getMainLooper());
    }

    public static synchronized PopupManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new PopupManager(context);
        }
        return instance;
    }

    public void add(DialogStylePopup window)
    {
        add(new Entry(window.popup, window));
    }

    public void add(PopupBase popup)
    {
        add(new Entry(popup, null));
    }

    private void add(Entry entry)
    {
        int index = 0;
        while (index < queue.size() && queue.get(index).popup.priority <= entry.popup.priority)
        {
            index++;
        }
        queue.add(index, entry);
        // Posted, so that popups queued together are shown by priority.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                showNext();
            }
        });
    }

    void showNext()
    {
        if (showing != null || queue.isEmpty())
        {
            return;
        }
        Entry entry = queue.remove(0);
        showing = entry.window != null ? entry.window : wrap(entry.popup);
        showing.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                showing = null;
                showNext();
            }
        });
        showing.show();
    }

    /**
     * Wraps a popup queued bare in the window its style picks, as PopupBase.show does.
     */
    private DialogStylePopup wrap(PopupBase popup)
    {
        if (popup.showInfo == null)
        {
            popup.prepareData();
        }
        if (popup.showInfo.style == BaseShow.FakeStyle.NOTIFY)
        {
            return new NotifyStylePopup(popup.context, popup);
        }
        return new DialogStylePopup(popup.context, popup);
    }
}
