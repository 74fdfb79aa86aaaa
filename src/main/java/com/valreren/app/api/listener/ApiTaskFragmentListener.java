package com.valreren.app.api.listener;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;

/**
 * An activity hosting an ApiTaskFragment. It gets each finished task's id, and the exception when
 * the task failed.
 */
public interface ApiTaskFragmentListener {

    void onTaskFinished(Integer taskId, Object result, ApiException exception);

    ApiTaskFragment getApiTaskFragment();
}
