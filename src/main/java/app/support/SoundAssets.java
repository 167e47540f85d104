/*
 * Holds the game's sound effects, loaded in two steps through a libGDX AssetManager: queueLoads
 * enqueues every file path, and once the manager has finished loading, assignSounds fetches the
 * same paths into fields. Single sounds go into Sound fields, while effects with three variants go
 * into maps keyed by the Integer 1, 2 or 3. The soundOn and musicOn flags are only stored here,
 * for other code to read.
 */
package app.support;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;

import java.util.HashMap;

public class SoundAssets {

    /**
     * Stores the two audio settings; no sound is loaded until queueLoads and assignSounds run.
     */
    public SoundAssets(boolean soundOn, boolean musicOn) {
        this.soundOn = soundOn;
        this.musicOn = musicOn;
    }

    /**
     * Each map is null until assignSounds fills it with keys 1 to 3, each mapped to a Sound; look
     * a variant up with an Integer key such as get(2).
     */
    public HashMap tableToDiscard;
    public HashMap discardToDeck;
    public HashMap trowBeat;
    public HashMap dealShort;
    public HashMap spendCoins;
    public HashMap bubbleTake;
    public HashMap bet;
    public HashMap reverse;
    /**
     * Null until assignSounds runs.
     */
    public Sound newMessage;
    public Sound coinsClang;
    public Sound win;
    public Sound button;
    public Sound timeToAct;

    public boolean soundOn, musicOn;

    /**
     * Only queues the files; nothing is loaded until the manager is updated or finishLoading is
     * called. Every path here must match a path in assignSounds exactly, or the later get fails.
     */
    public void queueLoads(AssetManager assetsLoader) {
        int i = 1;

        assetsLoader.load("sounds/btn.ogg", Sound.class);

        assetsLoader.load("sounds/new_msg.ogg", Sound.class);
        assetsLoader.load("sounds/coins_clang.ogg", Sound.class);

        i = 1;
        // i runs 1, 2, 3, producing sc_1.ogg to sc_3.ogg, the three files assignSounds expects.
        for (; i < 4; i++) {
            assetsLoader.load("sounds/spend_coins/sc_" + i + ".ogg", Sound.class);
        }

        assetsLoader.load("sounds/win.ogg", Sound.class);

        i = 1;
        for (; i < 4; i++) {
            assetsLoader.load("sounds/reverse/r" + i + ".ogg", Sound.class);
        }

        assetsLoader.load("sounds/time_to_act.ogg", Sound.class);

        i = 1;
        for (; i < 4; i++) {
            assetsLoader.load("sounds/bubble_take/bt_" + i + ".ogg", Sound.class);
        }
        i = 1;
        for (; i < 4; i++) {
            assetsLoader.load("sounds/deal_short/deal_" + i + ".ogg", Sound.class);
        }

        i = 1;
        for (; i < 4; i++) {
            assetsLoader.load("sounds/discard_to_deck/d2d_" + i + ".ogg", Sound.class);
        }

        i = 1;
        for (; i < 4; i++) {
            assetsLoader.load("sounds/table_to_discard/t2d_" + i + ".ogg", Sound.class);
        }

        i = 1;
        for (; i < 4; i++) {
            assetsLoader.load("sounds/bet/b" + i + ".ogg", Sound.class);
        }

        for (i = 1; i < 4; i++) {
            assetsLoader.load("sounds/trow_beat/trow_" + i + ".ogg", Sound.class);
        }
    }

    /**
     * Must run after the queued assets have finished loading, because AssetManager.get throws for
     * an asset that is not loaded. Each call replaces the maps with new ones.
     */
    public void assignSounds(AssetManager assetsLoader) {

        button = assetsLoader.get("sounds/btn.ogg", Sound.class);

        newMessage = assetsLoader.get("sounds/new_msg.ogg", Sound.class);
        coinsClang = assetsLoader.get("sounds/coins_clang.ogg", Sound.class);

        spendCoins = new HashMap();

        // The int keys are boxed to Integer, so lookups must use the same numbers 1 to 3.
        spendCoins.put(1, assetsLoader.get("sounds/spend_coins/sc_1.ogg", Sound.class));
        spendCoins.put(2, assetsLoader.get("sounds/spend_coins/sc_2.ogg", Sound.class));
        spendCoins.put(3, assetsLoader.get("sounds/spend_coins/sc_3.ogg", Sound.class));

        win = assetsLoader.get("sounds/win.ogg", Sound.class);

        timeToAct = assetsLoader.get("sounds/time_to_act.ogg", Sound.class);

        bubbleTake = new HashMap();

        bubbleTake.put(1, assetsLoader.get("sounds/bubble_take/bt_1.ogg", Sound.class));
        bubbleTake.put(2, assetsLoader.get("sounds/bubble_take/bt_2.ogg", Sound.class));
        bubbleTake.put(3, assetsLoader.get("sounds/bubble_take/bt_3.ogg", Sound.class));

        dealShort = new HashMap();

        dealShort.put(1, assetsLoader.get("sounds/deal_short/deal_1.ogg", Sound.class));
        dealShort.put(2, assetsLoader.get("sounds/deal_short/deal_2.ogg", Sound.class));
        dealShort.put(3, assetsLoader.get("sounds/deal_short/deal_3.ogg", Sound.class));

        discardToDeck = new HashMap();

        discardToDeck.put(1, assetsLoader.get("sounds/discard_to_deck/d2d_1.ogg", Sound.class));
        discardToDeck.put(2, assetsLoader.get("sounds/discard_to_deck/d2d_2.ogg", Sound.class));
        discardToDeck.put(3, assetsLoader.get("sounds/discard_to_deck/d2d_3.ogg", Sound.class));

        tableToDiscard = new HashMap();

        tableToDiscard.put(1, assetsLoader.get("sounds/table_to_discard/t2d_1.ogg", Sound.class));
        tableToDiscard.put(2, assetsLoader.get("sounds/table_to_discard/t2d_2.ogg", Sound.class));
        tableToDiscard.put(3, assetsLoader.get("sounds/table_to_discard/t2d_3.ogg", Sound.class));

        bet = new HashMap();
        bet.put(1, assetsLoader.get("sounds/bet/b1.ogg", Sound.class));
        bet.put(2, assetsLoader.get("sounds/bet/b2.ogg", Sound.class));
        bet.put(3, assetsLoader.get("sounds/bet/b3.ogg", Sound.class));

        reverse = new HashMap();
        reverse.put(1, assetsLoader.get("sounds/reverse/r1.ogg", Sound.class));
        reverse.put(2, assetsLoader.get("sounds/reverse/r2.ogg", Sound.class));
        reverse.put(3, assetsLoader.get("sounds/reverse/r3.ogg", Sound.class));

        trowBeat = new HashMap();

        trowBeat.put(1, assetsLoader.get("sounds/trow_beat/trow_1.ogg", Sound.class));
        trowBeat.put(2, assetsLoader.get("sounds/trow_beat/trow_2.ogg", Sound.class));
        trowBeat.put(3, assetsLoader.get("sounds/trow_beat/trow_3.ogg", Sound.class));
    }
}
