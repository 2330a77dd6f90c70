package cn.belrotor.fmquicksearch;

import android.app.Application;

/** The application base that the quick search parts run in. */
public class QsbApplicationWrapper extends Application {
}
