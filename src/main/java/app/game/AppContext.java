package app.game;

import android.content.Context;

import com.ralrozo.swiped.GameActivity;

/**
 * this class holds the shared context and game activity
 */
public class AppContext {
	
	private final Context context;
	private final GameActivity activity;

	private static AppContext instance = null;

	/* *
	* this constructor sets the shared variables,
	* Note: the Context needs to always be the GameActivity
	 *
	 */

	private AppContext(Context context) {
		this.context = context;
		// A context that is not a GameActivity fails here with ClassCastException.
		this.activity = (GameActivity) context;

	}
	
	public static Context getContext() {
		// getContext and getActivity throw NullPointerException until getInstance has run once.
		return instance.context;
	}

	public static GameActivity getActivity() {
		return instance.activity;
	}

	/**
	 * Only the first call's context is kept. Arguments to later calls are ignored.
	 */
	public static AppContext getInstance (Context context){
		if(instance == null){
			AppContext.instance = new AppContext(context);
		}
		return instance;
	}
	
}
