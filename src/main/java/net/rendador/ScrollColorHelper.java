package net.rendador;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.tinna.bui.nupy.R;
import com.valbelix.sty.adapter.ScanResultAdapter;
import com.valbelix.sty.constant.Constant;

/**
 * The colour of the scan result screen for the card at the top of the list's visible part.
 */
public class ScrollColorHelper
{
    /**
     * Returns a colour resource: red for a danger card, yellow for a risk card, blue otherwise.
     */
    public static int resolveScrollColor(Context context, RecyclerView list)
    {
        int position = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION)
        {
            return R.color.blue_main;
        }
        String type = ((ScanResultAdapter) list.getAdapter()).getItem(position).getType();
        if (type.equals(Constant.ResultType.PROTECTION) || type.equals(Constant.ResultType.TROJAN_FILE)
                || type.equals(Constant.ResultType.TROJAN) || type.equals(Constant.ResultType.USEAGE)
                || type.equals(Constant.ResultType.APPLOCK_ONE) || type.equals(Constant.ResultType.APPLOCK_TWO)
                || type.equals(Constant.ResultType.VULNERABILITY))
        {
            return R.color.red_main;
        }
        if (type.equals(Constant.ResultType.PRIVACY) || type.equals(Constant.ResultType.BROWSING)
                || type.equals(Constant.ResultType.SEARCH) || type.equals(Constant.ResultType.CLIPBOARD))
        {
            return R.color.yellow_main;
        }
        return R.color.blue_main;
    }
}
