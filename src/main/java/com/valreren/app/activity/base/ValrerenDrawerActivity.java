package com.valreren.app.activity.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.valreren.app.R;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.utils.UITools;

/**
 * Base of the screens that run API tasks: shows getContentViewLayout(), keeps the retained
 * ApiTaskFragment and hands its results to processTaskFinish or processTaskFinishError.
 */
public abstract class ValrerenDrawerActivity extends AppCompatActivity implements ApiTaskFragmentListener {

    private static final String TAG_TASK_FRAGMENT = "task_fragment";

    protected ValrerenContext valrerenContext = ValrerenContext.getInstance();
    protected ApiTaskFragment apiTaskFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewLayout());

        FragmentManager fm = getSupportFragmentManager();
        apiTaskFragment = (ApiTaskFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (apiTaskFragment == null) {
            apiTaskFragment = new ApiTaskFragment();
            fm.beginTransaction().add(apiTaskFragment, TAG_TASK_FRAGMENT).commit();
        }
    }

    protected abstract int getContentViewLayout();

    /**
     * The navigation drawer lies outside this code, so no screen here has one.
     */
    public boolean isActiveDrawer() {
        return false;
    }

    @Override
    public void onTaskFinished(Integer taskId, Object result, ApiException exception) {
        if (exception == null) {
            processTaskFinish(taskId, result);
        } else {
            processTaskFinishError(taskId, result, exception);
        }
    }

    protected void processTaskFinish(Integer taskId, Object result) {
    }

    /**
     * Tells the user that the task failed.
     */
    protected void processTaskFinishError(Integer taskId, Object result, ApiException exception) {
        Toast.makeText(this, exception.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public ApiTaskFragment getApiTaskFragment() {
        return apiTaskFragment;
    }

    /**
     * True with a network connection; without one it tells the user and gives false.
     */
    protected boolean existsConnectionOrAlertUser() {
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            return true;
        }
        UITools.alertUser(this, getString(R.string.no_connection), true, null, null, getString(R.string.ok));
        return false;
    }
}
