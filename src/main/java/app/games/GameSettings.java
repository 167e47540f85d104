/*
 * Reads each setting from the controller's libGDX Preferences on every call, with a default, and
 * writes each change at once with flush. Unset filter toggles read as on. The create-game options
 * default to 2 players, a 36 deck, hand size 4, the fast and private flags off, and an empty
 * password. The bet bounds live only in memory and stand in for any stored bet that has not been
 * saved yet.
 */
package app.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.pelmelin.MainGame;

/**
 * The player's game choices, kept in the game's preferences: the open-games filter that
 * GameSettingsScreen edits and LobbyScreen's lookup sends (each option on unless switched off), its
 * bet range (BetSlider), and the create-game options (CreateGameScreen); each setter writes through. The bet
 * bounds are the first and last of the server's bet levels.
 */
public class GameSettings {
    /**
     * Not persisted: 100 and 1000 apply until setMinBet and setMaxBet are called. They serve only
     * as defaults, so a saved bet is returned as is even when it lies outside newer bounds.
     */
    long minBet = 100, maxBet = 1000;

    Preferences prefs() {
        // Looked up on every call through the running application listener, so that listener must
        // be a MainGame and its controller must be ready.
        return ((MainGame) Gdx.app.getApplicationListener()).getController().getPreferences();
    }

    /**
     * The default is true, so a key never written counts as on and a fresh install filters nothing
     * out.
     */
    boolean isOn(String key) { return prefs().getBoolean(key, true); }

    /**
     * Flushing on each write persists the change immediately rather than at shutdown.
     */
    void setOn(String key, boolean on) { prefs().putBoolean(key, on).flush(); }

    public boolean isPlayers2() { return isOn("filterPlayers2"); }
    public boolean isPlayers3() { return isOn("filterPlayers3"); }
    public boolean isPlayers4() { return isOn("filterPlayers4"); }
    public boolean isPlayers5() { return isOn("filterPlayers5"); }
    public boolean isPlayers6() { return isOn("filterPlayers6"); }
    public void setPlayers2(boolean on) { setOn("filterPlayers2", on); }
    public void setPlayers3(boolean on) { setOn("filterPlayers3", on); }
    public void setPlayers4(boolean on) { setOn("filterPlayers4", on); }
    public void setPlayers5(boolean on) { setOn("filterPlayers5", on); }
    public void setPlayers6(boolean on) { setOn("filterPlayers6", on); }
    public boolean isDeck36() { return isOn("filterDeck36"); }
    public boolean isDeck52() { return isOn("filterDeck52"); }
    public void setDeck36(boolean on) { setOn("filterDeck36", on); }
    public void setDeck52(boolean on) { setOn("filterDeck52", on); }
    public boolean isHand4() { return isOn("filterHand4"); }
    public boolean isHand5() { return isOn("filterHand5"); }
    public boolean isHand6() { return isOn("filterHand6"); }
    public void setHand4(boolean on) { setOn("filterHand4", on); }
    public void setHand5(boolean on) { setOn("filterHand5", on); }
    public void setHand6(boolean on) { setOn("filterHand6", on); }
    public boolean isNormalSpeed() { return isOn("filterNormalSpeed"); }
    public boolean isFastSpeed() { return isOn("filterFastSpeed"); }
    public void setNormalSpeed(boolean on) { setOn("filterNormalSpeed", on); }
    public void setFastSpeed(boolean on) { setOn("filterFastSpeed", on); }

    /** The filter's bet range; the whole range of bets until the player moves a roller. */
    public long getLeftBet() { return prefs().getLong("betLeft", minBet); }
    /**
     * With nothing saved, the range is minBet..maxBet, for example 100..1000. After
     * setMaxBet(5000), an unsaved right bet reads 5000.
     */
    public long getRightBet() { return prefs().getLong("betRight", maxBet); }
    public void setLeftBet(long bet) { prefs().putLong("betLeft", bet).flush(); }
    public void setRightBet(long bet) { prefs().putLong("betRight", bet).flush(); }

    public long getMinBet() { return minBet; }
    public long getMaxBet() { return maxBet; }
    public void setMinBet(long bet) { minBet = bet; }
    public void setMaxBet(long bet) { maxBet = bet; }

    /**
     * A create-game bet that was never saved follows the current minimum bet.
     */
    public long getBet() { return prefs().getLong("bet", minBet); }
    public int getPlayers() { return prefs().getInteger("players", 2); }
    public int getDeck() { return prefs().getInteger("deck", 36); }
    public int getHandSize() { return prefs().getInteger("handSize", 4); }
    public boolean isFast() { return prefs().getBoolean("fast", false); }
    public boolean isPrivate() { return prefs().getBoolean("private", false); }
    public String getPassword() { return prefs().getString("password", ""); }
    public void setBet(long bet) { prefs().putLong("bet", bet).flush(); }
    public void setPlayers(int players) { prefs().putInteger("players", players).flush(); }
    public void setDeck(int deck) { prefs().putInteger("deck", deck).flush(); }
    public void setHandSize(int hand) { prefs().putInteger("handSize", hand).flush(); }
    public void setFast(boolean fast) { prefs().putBoolean("fast", fast).flush(); }
    public void setPrivate(boolean on) { prefs().putBoolean("private", on).flush(); }
    public void setPassword(String password) { prefs().putString("password", password).flush(); }

    /**
     * The setters already flush, so this only writes changes that were put into the same
     * Preferences without a flush.
     */
    public void save() { prefs().flush(); }
}
