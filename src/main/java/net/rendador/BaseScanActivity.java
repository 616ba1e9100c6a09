package net.rendador;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;

/**
 * Base of the scan screens: reads the launching intent (process type and the extras handed on to
 * the result page) and leaves through goBack.
 */
public abstract class BaseScanActivity extends AppCompatActivity
{
    protected AppEntity.ProcessType processType;
    // The launching intent's extras, handed on to the result page.
    protected Bundle mScanResult;
    protected ProtectionService mPreferences = ProtectionService.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    protected abstract boolean isHaveToolbar();

    protected void handleIntent(Intent intent)
    {
        processType = (AppEntity.ProcessType) intent.getSerializableExtra(Constant.ProcessKey.ProcessType);
        mScanResult = intent.getExtras();
    }

    protected void goBack()
    {
        finish();
    }
}
