package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

import biz.garvitix.smartface.player.AppController;

/**
 * Multi-tap input manager for {@link EditField}.
 *
 * <p>Handles character cycling via repeated key presses, cursor navigation,
 * blinking cursor animation, and numeric key commit for text/numeric fields.</p>
 *
 */
public final class MultiTapInput {
	
	/**
	 * Shown only while set, unless the renderer's keepAwake flag is on; onTimerTick flips it every
	 * 250 ms.
	 */
	private boolean cursorVisible;
	private int pressCount;      //ticks since last key
	public int cursor;           //char index
	private final EditField owner;
	private TimerTask blinkTimer;
	private boolean blinking = false;
	private int digitIndex;
	private int charIndex;
	private int lastKey;
	private int cursorHeight;
    private int busy;
	
	public MultiTapInput(EditField editField, int cursorHeight) {
		this.owner = editField;
		// Starting at 4 lets the first blink tick toggle the cursor at once, and means no earlier
		// key counts as a repeat.
		this.pressCount = 4;
		this.cursorVisible = true;
		this.digitIndex = 0;
		this.charIndex = 0;
		setCursor(editField.getLineCount());
		// -500 matches no key code, so the next digit press always starts a new character.
		lastKey = -500;
		this.cursorHeight = cursorHeight;
	}
	
	/** Moves cursor to the given index, clamped to [0, length]. */
	public final int setCursor(int cursorPos) {
		if (cursorPos > this.owner.getLineCount()) {
			cursorPos = this.owner.getLineCount();
		}
		if (cursorPos < 0) {
			cursorPos = 0;
		}
		this.cursor = cursorPos;
		return this.cursor;
	}
	
	/**
	 * Handles a numeric or navigation key press.
	 *
	 * <p>Keys 103/104 move the cursor left/right; pressing the same digit key again
	 * cycles through its character set.</p>
	 *
	 * @return true if the key was consumed, false if ignored.
	 */
	public final boolean handleKey(int keyCode) {
    	// While set, every key is reported as consumed and does nothing; only release() or
    	// activate() clears it.
    	if (busy == 1) {
    		return true;
    	}
    	busy = 1;
		if (!this.owner.penOn) {
			return false;
		}
		// After more than four 250 ms ticks (over a second) without a key, pressing the same digit
		// again inserts a new character instead of cycling.
		if (pressCount > 4) {
			lastKey = -500;
		}
		pressCount = 0;
		if (keyCode != 103 && keyCode != 104) {
			refreshCursor(false);
			if (keyCode != 102 && keyCode != 101) {
				// same key again - cycle through its character set
				if (keyCode == lastKey && !this.owner.numeric && this.owner.caseIndex != 2) {
					charIndex++;
					if (this.owner.numeric) {
						if (charIndex >= Strings.symbols[digitIndex].length()) {
							charIndex = 0;
						}
					} else {
						if (charIndex >= Strings.letters[digitIndex].length()) {
							charIndex = 0;
						}
						// The first press already inserted the character and moved the cursor past
						// it, so cycling rewrites the character just before the cursor.
						this.owner.replaceChar(this.cursor - 1, currentChar());
					}
					return true;
				}
				// backspace
				if (keyCode == 106 || keyCode == 110) {
					lastKey = -500;
					if (this.owner.deleteChar(this.cursor - 1)) {
						setCursor(this.cursor - 1);
						this.owner.refresh();
					}
					return true;
				}
				// keys 108/109 select character sets 10 and 11
				if (keyCode == 108) {
					lastKey = 58;
					charIndex = 0;
					return commitDigit(lastKey);
				} else if (keyCode == 109) {
					lastKey = 59;
					charIndex = 0;
					return commitDigit(lastKey);
				}
				// digit key - commit character to buffer
				if (keyCode < 48 || keyCode > 57) {
					return false;
				}
				lastKey = keyCode;
				charIndex = 0;
				if (this.owner.masked) {
					setCursor(this.owner.getLineCount());
					this.owner.refresh();
				}
				return commitDigit(keyCode);
			} else {
				// up/down navigation
				int nextCursor = -1;
				if (keyCode == 102) {
					nextCursor = this.owner.moveCursorDown();
				} else {
					nextCursor = this.owner.moveCursorUp();
				}
				if (nextCursor != -1) {
					setCursor(nextCursor);
					return true;
				}
				// At the first or last line the field gives up the pen and leaves the key to the
				// caller.
				this.owner.penOn = !this.owner.penOn;
				return false;
			}
		} else {
			lastKey = keyCode;
			if (keyCode == 103) {
				setCursor(this.cursor - 1);
			} else if (keyCode == 104) {
				setCursor(this.cursor + 1);
			}
			this.cursorVisible = true;
			this.pressCount = 4;
			this.owner.refresh();
			return true;
		}
	}
	
	/** commit character to buffer */
	private boolean commitDigit(int keyCode) {
		// Maps '0'..'9' (48..57) to table rows 0..9; the 58 and 59 set for keys 108 and 109 give
		// rows 10 and 11.
		digitIndex = keyCode - 48;
		char currentChar = currentChar();
		if (this.owner.insertChar(this.cursor, currentChar)) {
			setCursor(this.cursor + 1);
			this.owner.refresh();
		}
		return true;
	}
	
	/** release the lock */
	public final void release() {
        busy = 0;
	}
	
	/** Draw cursor in blinking */
	public final void paintCursor(Graphics g, int x, int y) {
		if (!(this.cursorVisible | AppController.getInstance().renderer.keepAwake) || !this.owner.penOn) {
			return;
		}
		g.setColor(this.owner.cursorColor);
		g.drawLine(x, y, x, y + this.cursorHeight);
	}
	
	/** Returns the character currently selected by digitIndex and charIndex. Returns '^' as fallback. */
	private char currentChar() {
		// Used when digitIndex or charIndex falls outside the chosen table.
		char ret = '^';
		if (this.owner.numeric || this.owner.caseIndex == 2) {
			if (digitIndex < Strings.symbols.length && charIndex < Strings.symbols[digitIndex].length()) {
				ret = Strings.symbols[digitIndex].charAt(charIndex);
			}
		} else if (digitIndex < Strings.letters.length && charIndex < Strings.letters[digitIndex].length()) {
			ret = Strings.letters[digitIndex].charAt(charIndex);
		}
		if (this.owner.caseIndex == 1) {
			return Character.toUpperCase(ret);
		} else {
			return ret;
		}
	}

	private void refreshCursor(boolean visible) {
		// move cursor to the end while committing
		if (this.owner.masked && visible) {
			setCursor(this.owner.getLineCount());
			this.owner.refresh();
		}
		// set visible
		this.cursorVisible = visible;
		// repaint
		this.owner.refresh();
	}

	/**
     * Each 250 ms, toggles the input cursor in order to simulate a blinking effect
     */
	public final synchronized void onTimerTick() {
		this.pressCount++;
		boolean visible;
		// Key presses reset pressCount to 0, so the cursor stays hidden for three ticks while
		// typing and then blinks.
		if (this.pressCount < 4) {
			visible = false;
		} else {
			visible = !this.cursorVisible;
		}
		refreshCursor(visible);
	}

	/** Stores the text in the bound data column, tells the other bound widgets, and stops blinking */
	public final void commitAndExit() {
		if (this.owner.link != null) {
    		this.owner.link.setValue(this.owner.dataColumn, this.owner.getProperty("Txt"));
    		this.owner.link.notifyChanged((byte) 4, this.owner);
		}
		this.blinking = false;
		if (blinkTimer != null) {
			blinkTimer.cancel();
		}
		this.owner.clearBottom();
	}

	/** Starts the blinking timer */
	public final void activate() {
		this.busy = 0;
		this.blinking = true;
		if (blinkTimer != null) {
			blinkTimer.cancel();
		}
		if (blinking){
			blinkTimer = new CaretBlinkTask(this);
			AppController.getInstance().renderer.schedule(blinkTimer, 250L, 250L);
		}
		this.pressCount = 4;
		this.owner.clearBottom();
	}

	static int getPressCount(MultiTapInput mul) {
		return mul.pressCount;
	}

	static EditField getOwner(MultiTapInput mul) {
		return mul.owner;
	}

    static int getBusy(MultiTapInput mul) {
        return mul.busy;
    }

	/**
	 * Selects the first digit in the current key's letter set, if there is one,
	 * otherwise keeps the current character, and writes it before the cursor.
	 */
	static void cycleChar(MultiTapInput multiTapInput) {
		// Kept so the character is unchanged when the key's set holds no digit.
		int oldCharX = multiTapInput.charIndex;
		int loopX = Strings.letters[multiTapInput.digitIndex].length();
		boolean found = false;
		for (int i = 0; i < loopX; i++) {
			multiTapInput.charIndex = i;
			char currentChar = multiTapInput.currentChar();
			// numeric digit
			if (Character.isDigit(currentChar)) {
				found = true;
				break;
			}
		}
		if (!found) {
			multiTapInput.charIndex = oldCharX;
		}
		multiTapInput.owner.replaceChar(multiTapInput.cursor - 1, multiTapInput.currentChar());
	}
}
