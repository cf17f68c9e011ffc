/*
 * Callback with one method, onEvent, which receives the MenuButton an event concerns.
 */
package app.game;

import com.ralrozo.swiped.MenuButton;

public interface TouchListener {

    public void onEvent(MenuButton button);

}
