/*
 * Holds the client-side state of one table. initGame resets the game fields, then the hand and
 * table are changed through addCard, removeFromHand, placeCard and removePlaced, and are read from
 * sortedHand, placedCards and placedPositions. The own hand lives in two parallel 52-slot arrays:
 * cardOrder is always kept in suit order and sortedHand in the order shown. The hand size for both
 * is handCounts[currentPlayer], so initGame must have created handCounts before any hand call.
 * Card objects are made once per id and cached, and the atlas is reloaded only when its suffix
 * changes.
 */
package com.pelmelin.game101.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.pelmelin.MainGame;
import com.pelmelin.game101.utils.Card;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * State of one table of 101 as the server drives it: seats, the own hand (kept sorted), the cards
 * on the table, the deal in progress, and the card atlas and sizes. Card ids run 0..51: rank id / 4,
 * suit id % 4.
 */
public class GameController {

    public enum GAME_STATE { READY_GAME, WAIT, I_READY, START, END_ROUND, RESET }

    /** Offset and tilt of a card lying on the table. */
    public static class CardPosition {
        public float x, y, angle;
    }

    public GAME_STATE state = GAME_STATE.WAIT;
    public long gameId = -1;
    /** Turn time in ms. */
    public long startTime;
    /** The bet of each player. */
    public long endTime;
    /** The pot. */
    public long lastUpdate;
    public int playerCount, currentPlayer, deckCount;
    /** Tour stage and wins target of a tournament game. */
    public int maxCards, minCards;
    /** Fast game; passworded room and its password; tournament game. */
    public boolean isPrivate, isRanked, isSpectator;
    public String roomName = "";
    /** Play direction (the server's "r"). */
    public boolean ready;
    /** Seated players whose "dtp" marks them fresh (bonus). */
    public int atlas;
    /** Hand sort: by rank instead of by suit, and descending. */
    public boolean sortByRank, reversed;

    public int[] trickOrder, handCounts;
    /** Own hand in suit order (cardOrder) and in the order shown (sortedHand). */
    public int[] cardOrder = empty(), sortedHand = empty();
    /** Own cards of the deal in progress ("hand"), totalCards of them, and the deal order ("order"). */
    public int[] slotIndex = empty();
    public int totalCards, trickCount;
    public JSONArray historyJson;
    /** Cards left in the deck. */
    public int roundIndex;
    /**
     * placedCards and placedPositions are parallel: slot i holds a card id and its offset, and
     * only the first placedCount slots are in use.
     */
    public int[] placedCards = empty();
    public int placedCount;
    public CardPosition[] placedPositions = positions();
    /**
     * Filled lazily by getCard, so hasCard only reports whether a Card object was already made for
     * the id.
     */
    public Map<Integer, Card> cardCache = new HashMap<>();
    public Map<Integer, JSONObject> seats = new HashMap<>(), pendingCards = new HashMap<>();

    public float cardWidth, cardHeight, stackOffsetX, stackOffsetY;
    /** Scales of the table cards, own hand, deck and opponents' cards. */
    public float sizeRatio = 0.8f, cardScale = 1.1f, handScale = 0.65f, dimScale = 0.4f;
    public Drawable shirtDrawable;
    /**
     * Owned here: loadAtlas disposes the old atlas before it loads another.
     */
    TextureAtlas cardAtlas;
    String atlasSuffix;

    public void initGame(long id, long timeout, long bet, int players, int hand, int deck, boolean fast,
                         boolean hasPassword, String password, boolean tourIsTg, int tourStage, int winsCount) {
        gameId = id;
        startTime = timeout;
        endTime = bet;
        playerCount = players;
        deckCount = deck;
        isPrivate = fast;
        isRanked = hasPassword;
        roomName = password;
        isSpectator = tourIsTg;
        maxCards = tourStage;
        minCards = winsCount;
        // A new array sets every seat's hand size to 0; the hand arrays keep their old contents,
        // but only the first handCounts entries are ever read.
        handCounts = new int[players];
        state = GAME_STATE.WAIT;
    }

    /** Loads the card atlas "packs/game_textures/cards" + suffix; withShirt also takes its card back. */
    public void loadAtlas(String suffix, boolean withShirt) {
        // A repeat call with the same suffix skips the reload and only refreshes the card back
        // below.
        if (cardAtlas == null || !suffix.equals(atlasSuffix)) {
            // If the current card back is a region of the atlas about to be disposed, it is
            // dropped so it gets rebuilt from the new atlas rather than keep a freed texture.
            if (cardAtlas != null && shirtDrawable instanceof TextureRegionDrawable
                    && cardAtlas.getTextures().contains(((TextureRegionDrawable) shirtDrawable).getRegion().getTexture())) shirtDrawable = null;
            if (cardAtlas != null) cardAtlas.dispose();
            cardAtlas = new TextureAtlas(Gdx.files.internal("packs/game_textures/cards" + suffix + ".pack"));
            atlasSuffix = suffix;
            TextureAtlas.AtlasRegion back = cardAtlas.findRegion("shirt_standard");
            // Height is a fifth of the controller's originY and width keeps the back region's
            // aspect: originY 500 gives height 100, and a 140x200 region then gives width 70.
            cardHeight = ((MainGame) Gdx.app.getApplicationListener()).getController().getOriginY() * 0.2f;
            cardWidth = cardHeight * back.getRegionWidth() / back.getRegionHeight();
        }
        // withShirt forces the standard back even over one set elsewhere; without it an existing
        // back is kept.
        if (withShirt || shirtDrawable == null) shirtDrawable = new TextureRegionDrawable(cardAtlas.findRegion("shirt_standard"));
    }

    public TextureAtlas getAtlas() {
        return cardAtlas;
    }

    public void setReady(boolean r) {
        state = r ? GAME_STATE.I_READY : GAME_STATE.READY_GAME;
    }

    /** After a reset the table waits for the next round. */
    public void updateState() {
        state = GAME_STATE.WAIT;
    }

    public boolean hasCard(int id) {
        return cardCache.get(id) != null;
    }

    public Card getCard(int id) {
        Card c = cardCache.get(id);
        if (c == null) {
            c = new Card(id, this);
            cardCache.put(id, c);
        }
        return c;
    }

    /** Adds a card to the own hand at its sorted place. */
    public void addCard(int id) {
        // n is the size before the add, and it must be below 52. The id goes to the first free
        // slot and the insertion sort moves it to its suit-order place.
        int n = handCounts[currentPlayer];
        cardOrder[n] = id;
        sort(cardOrder, n + 1, false);
        handCounts[currentPlayer] = n + 1;
        // sortedHand is rebuilt from sortByRank and reversed, so an order set by sortCopy or
        // reverseSorted is replaced here.
        System.arraycopy(arrange(cardOrder, n + 1), 0, sortedHand, 0, n + 1);
    }

    public void removeFromHand(int id) {
        int n = handCounts[currentPlayer];
        // A card that is not held leaves both arrays and the count unchanged.
        if (indexOfCard(id) < 0) return;
        remove(cardOrder, n, id);
        remove(sortedHand, n, id);
        handCounts[currentPlayer] = n - 1;
    }

    /** Position of a card in the hand as shown, -1 if it is not in the hand. */
    public int indexOfCard(int id) {
        for (int i = 0; i < handCounts[currentPlayer]; i++) if (sortedHand[i] == id) return i;
        return -1;
    }

    /** The hand as it will be shown once the first count ids have joined it. */
    public int[] sortedHandWith(int[] ids, int count) {
        int n = handCounts[currentPlayer];
        int[] all = Arrays.copyOf(cardOrder, n + count);
        for (int i = 0; i < count; i++) {
            boolean held = false;
            // n grows as ids are appended, so an id repeated within ids is added only once.
            // Example: hand {3, 10} and ids {10, 20}: 10 is held, 20 goes to slot 2, and three
            // cards are arranged.
            for (int j = 0; j < n; j++) held |= all[j] == ids[i];
            if (!held) all[n++] = ids[i];
        }
        return arrange(all, n);
    }

    public int findInsertIndex(int id, int[] ids, int count) {
        int[] all = sortedHandWith(ids, count);
        // Returns -1 when id is neither held nor among the first count ids.
        for (int i = 0; i < all.length; i++) if (all[i] == id) return i;
        return -1;
    }

    /** Shown order turned around. */
    public void reverseSorted() {
        reverse(sortedHand, handCounts[currentPlayer]);
    }

    /** Shown order: by rank, ascending. */
    public void sortCopy() {
        int n = handCounts[currentPlayer];
        System.arraycopy(cardOrder, 0, sortedHand, 0, n);
        // Ignores sortByRank and reversed and always gives rank order.
        sort(sortedHand, n, true);
    }

    /** Shown order back to the plain suit order. */
    public void syncSortedHand() {
        System.arraycopy(cardOrder, 0, sortedHand, 0, handCounts[currentPlayer]);
    }

    /** Puts a card on the table; returns its slot in placedCards/placedPositions. */
    public int placeCard(int id) {
        // placedCount must be below 52. The offset is reset because the CardPosition object is
        // reused from earlier cards.
        placedCards[placedCount] = id;
        placedPositions[placedCount].x = 0;
        placedPositions[placedCount].y = 0;
        placedPositions[placedCount].angle = 0;
        return placedCount++;
    }

    /** Takes a card off the table, keeping the others' slots in order. */
    public void removePlaced(int id) {
        for (int i = 0; i < placedCount; i++) {
            if (placedCards[i] != id) continue;
            CardPosition p = placedPositions[i];
            System.arraycopy(placedCards, i + 1, placedCards, i, placedCount - i - 1);
            System.arraycopy(placedPositions, i + 1, placedPositions, i, placedCount - i - 1);
            // The removed card's CardPosition object moves to the freed last slot, so the array
            // keeps 52 distinct objects for placeCard. Example: {7, 9, 12} minus 9 gives {7, 12,
            // -1} with placedCount 2.
            placedPositions[--placedCount] = p;
            placedCards[placedCount] = -1;
            return;
        }
    }

    // the first n ids in the order of the current sort mode
    int[] arrange(int[] ids, int n) {
        int[] a = Arrays.copyOf(ids, n);
        // Sorts a copy, so the caller's array keeps its order.
        sort(a, n, sortByRank);
        if (reversed) reverse(a, n);
        return a;
    }

    static void reverse(int[] a, int n) {
        for (int i = 0; i < n / 2; i++) {
            int t = a[i];
            a[i] = a[n - 1 - i];
            a[n - 1 - i] = t;
        }
    }

    // by rank then suit, or by suit then rank
    static void sort(int[] ids, int n, boolean byRank) {
        for (int i = 1; i < n; i++) {
            int v = ids[i], j = i - 1;
            // By rank the ids compare directly, since rank is id / 4 and suit id % 4 breaks ties.
            // By suit the key is suit * 13 + rank. Example: id 5 (rank 1, suit 1) has key 14 and
            // id 8 (rank 2, suit 0) has key 2, so 8 comes first by suit and 5 first by rank.
            while (j >= 0 && (byRank ? ids[j] > v : ids[j] % 4 * 13 + ids[j] / 4 > v % 4 * 13 + v / 4)) {
                ids[j + 1] = ids[j];
                j--;
            }
            ids[j + 1] = v;
        }
    }

    static void remove(int[] a, int n, int id) {
        for (int i = 0; i < n; i++) {
            if (a[i] != id) continue;
            System.arraycopy(a, i + 1, a, i, n - i - 1);
            // Shifts the tail left and marks the freed last slot -1; an id that is not found
            // leaves the array as it is.
            a[n - 1] = -1;
            return;
        }
    }

    static int[] empty() {
        // One slot per card id, all -1 so that unused slots read as no card.
        int[] a = new int[52];
        Arrays.fill(a, -1);
        return a;
    }

    static CardPosition[] positions() {
        CardPosition[] p = new CardPosition[52];
        for (int i = 0; i < 52; i++) p[i] = new CardPosition();
        return p;
    }
}
