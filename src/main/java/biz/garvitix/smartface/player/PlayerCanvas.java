/*
 * Routes painting and key input according to the controller's state. State 0 draws and drives the
 * screen renderer, state 1 draws the splash, and any other state draws nothing. Keys are handled
 * only in state 0 and are dropped while the update checker is running, so no screen reacts during
 * an update check or download.
 */
package biz.garvitix.smartface.player;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.ScreenRenderer;
import unnamed.ContainerScreen;

/**
 * The canvas of the player. It passes painting and key events
 * on to the current screen.
 */
final class PlayerCanvas extends Canvas {
	
	/**
	 * The owning application controller
	 */
	private AppController app;
	
	PlayerCanvas(AppController app) {
		this.app = app;
	}
	
	protected final void paint(Graphics gra) {
        switch( AppController.getState(app) )
        {
        		case 0:
        		{
        			app.renderer.paint( gra );
        			break;
        		}
        		case 1:
        		{
        			app.splash.paint(gra);
        			break;
        		}
        }
	}
	
	/**
	 * Raw key codes are translated by the controller first. A press goes to the active screen,
	 * while keyReleased sends a release only to that screen's focused item. Either is skipped when
	 * its target is null.
	 */
	protected final void keyPressed( int keycode ) {
        switch( AppController.getState(app) )
        {
        		case 0:
        		{
        			if( ! app.renderer.getUpdateChecker().isRunning() )
        			{
        				ScreenRenderer renderer = app.renderer;
        				int key = app.translateKey( keycode );
        				if( renderer.activeScreen != null )
        					renderer.activeScreen.keyPressed( key );
        			}
        			break;
        		}
        }
	}
	
	protected final void keyReleased( int keycode ) {
        switch( AppController.getState(app) )
        {
        		case 0:
        		{
        			if( ! app.renderer.getUpdateChecker().isRunning() )
        			{
        				ScreenRenderer renderer = app.renderer;
        				int key = app.translateKey( keycode );
        				if( renderer.activeScreen != null )
        				{
        					ContainerScreen screen = renderer.activeScreen;
        					if( screen.focused != null )
        						screen.focused.handleKeyRelease( key );
        				}
        			}
        			break;
        		}
        }
	}
	
}
