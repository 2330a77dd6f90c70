/*
 * List activity whose onCreate only sets the clear_preferred_launcher layout.
 */
package cn.belrotor.launcher2;

import android.app.ListActivity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.launcher6pro.R;

public class ClearPreferredLauncher extends ListActivity {
    private List resultList = new ArrayList();
    /**
     * Five keys that sit in the same order as the five view IDs in viewIds.
     */
    private String columnKeys[] = {"icon","label", "default", "pkgname", "clssname"};
    private int[] viewIds = {R.id.launcher_icon, R.id.launcher_label,R.id.launcher_perferred, R.id.launcher_pkgname, R.id.launcher_clssname};

	@Override
	public void onCreate(Bundle savedInstanceState) {  	  
		super.onCreate(savedInstanceState);
        setContentView(R.layout.clear_preferred_launcher);
	}	
}
