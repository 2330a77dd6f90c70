/*
 * Base activity that launches apps through an app-lock check. launchChecked turns an intent into a
 * package and class key, looks that key up in the locked-app provider, and either shows the lock
 * screen or starts the intent. A successful lock result comes back through onActivityResult, which
 * starts the intent carried in its data. onResume stores the visible instance in the static
 * current field and reloads the animation setting that startActivity reads.
 */
package cn.belrotor.launcher2;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;
import cn.belrotor.launcher2.ui.ios.settings.SettingsHelper;

import java.util.List;

import mobi.ralvoto.launcher6pro.R;

/**
 * 为程序锁以及其他程序提供相关的公共功能。
 */
public class CommonActivity extends MultiLanguageBaseActivity {

    public static CommonActivity current = null;
    
    private boolean animationEnabled = true;
	
	public static final String[] idProjection = new String[] {
        "_id"
	};
	
    /**
     * Returns {package, class}. For intents without a component, [0] holds a string form of the
     * intent and [1] stays empty.
     */
    public static String[] parseComponentKey(Intent intent) {
        String[] componentKey = {"", ""};
        ComponentName component = intent.getComponent();
        if(component != null) {
        	componentKey[0] = component.getPackageName();
        	componentKey[1] = component.getClassName();
        } else if (intent.toUri(0).contains("launchFlags") && intent.toUri(0).contains("sourceBounds")) {
        	Intent shortcutIntent = (Intent)intent.clone();
        	String[] segments = shortcutIntent.toUri(0).split(";");
        	StringBuffer sb = new StringBuffer();
        	if (segments.length > 0) {
        		for (int i = 0; i < segments.length; i++) {
        			if (!segments[i].contains("launchFlags") && !segments[i].contains("sourceBounds")) {
        				sb.append(segments[i]);
        				if (i < segments.length - 1)
        					sb.append(";");
    			    }
    		    }
        	}
        	
        	componentKey[0] = sb.toString();
        } else if (!("shortcut.browser.espierhome".equals(intent.getStringExtra("type"))) && !"shortcut.browser.ralvoto".equals(intent.getStringExtra("type"))) {
        	componentKey[0] = intent.toUri(0);
        } else {
        	componentKey[0] = intent.getStringExtra("type");
        }
        
        // 对 ApplicationLauncher 的 URI，从路径中取出实际的包名和类名
        if (componentKey[0].equals("com.android.providers.applications") &&
        	componentKey[1].equals("com.android.providers.applications.ApplicationLauncher")) {
        	List<String> fragments = intent.getData().getPathSegments();
        	// For example, a path applications/com.example/com.example.Main yields {"com.example",
        	// "com.example.Main"}; any other shape clears both entries.
        	if (fragments.size() == 3 && "applications".equals(fragments.get(0))) {
        		componentKey[0] = fragments.get(1);
        		componentKey[1] = fragments.get(2);
        	} else {
        		componentKey[0] = "";
        		componentKey[1] = "";
        	}
        }
        
        return componentKey;
    }
	
	private void loadSettings() {
	    final SharedPreferences sharedPrefs = SettingsHelper.getInstance(this).getPreferences();
	    animationEnabled = sharedPrefs.getBoolean("effects_ani_switch", true);
	}
	
	public boolean isAnimationEnabled() {
	    return animationEnabled;
	}
	
	/**
	 * 启动目标程序，如果目标程序需要加锁，
	 * 则启动程序锁界面。
	 * @param intent 待启动的Intent
	 */
	public void launchChecked(Intent intent) {
		//加锁功能是否启用
        final SharedPreferences sharedPrefs = this.getSharedPreferences(
	                "home_settings", Context.MODE_PRIVATE);
        // The lock check is on unless the preference is explicitly false.
        if (sharedPrefs.getBoolean("applock_switch", true)) {
	        //根据包名和类名查询数据库，已确定该应用是否需要加锁
	        String[] componentKey = parseComponentKey(intent);
	        ContentResolver resolver = this.getContentResolver();
            String[] selectArgs = new String[] {componentKey[0], componentKey[1]};
            Cursor cursor = resolver.query(LockedAppUris.CONTENT_URI, idProjection, 
                    "pkgName=? AND className=?", 
                    selectArgs, null);
            
            //如果应用被锁，则弹出锁屏页面，
            boolean locked = false;
            // A null cursor skips the lock and launches directly.
            if (cursor != null) {
                locked = cursor.getCount() > 0;
                cursor.close();  
                if (locked) {
                    if (!Launcher.appLockGuard.showLockScreen(this, 4, intent, null, null)) {
                        // 锁屏界面未能启动时直接启动目标程序
                        startActivity(intent);
                        overridePendingTransition(R.anim.scale,
                                R.anim.fade_out_slow);
                    }
                    return;
                }
            }
        }
        startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // 4 is the same value launchChecked passes to showLockScreen, and only RESULT_OK launches
	    // the intent returned as appIntent.
	    if (4 == requestCode) {
	        switch(resultCode) {
	        case RESULT_OK:
	            final Intent appIntent = data.getParcelableExtra("appIntent");
	            startActivity(appIntent);
	            break;
	        default: break;
	        }
	    }
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    current = this;
	    // Reloaded on every resume, so a changed animation setting takes effect the next time the
	    // activity resumes.
	    loadSettings();
	}

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every launch through this activity, including launchChecked's, gets the fade and zoom
        // transition when animations are on.
        if (isAnimationEnabled()) {
            overridePendingTransition(R.anim.app_fade_in_fast,
                    R.anim.zoomout);
        }
    }
	
}
