/*
 * Runs the in-game menu overlay: pages for the character sheet, inventory, talents, forging,
 * prayers, a review list, save and load slots, volume and help, plus a shop and a two-option
 * prompt. The constructor pulls every sprite frame from the atlas once, and the host then calls
 * update each tick, paint each frame and onKeyPressed or onKeyRepeat for input. The integer mode
 * picks both the page that drawMenu draws and the branch of onKeyPressed that reads keys, and
 * setMode sets that page's size, anchor and first detail text. Three flags rank above mode in the
 * same order for drawing and keys: tradeVisible, then messageOpen, then menuVisible, while
 * dialogOpen puts a button list over the page that takes keys first. Drawing also writes state
 * that key handling reads later: listSize, visibleRows and the pointer target come from the last
 * frame drawn, so a key press acts on the layout that was last painted.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One object holds the whole menu state in mutable fields shared by the paint path and the key
 * path. The paint path is not read-only: it writes listSize, visibleRows, targetX, targetY,
 * textScroll and the scroll-timer flags. A key pressed after setMode but before the next paint
 * therefore sees the previous page's list size and row count.
 */
public final class MenuScreen {
    /**
     * Image sheets handed to every Condition.draw call. The frames taken from the atlas index into
     * this array, so it must be the same array the atlas frames were built against.
     */
    private Image[] images;
    /**
     * Ten digit frames at indices 0-9 for Hud.drawNumber, plus four glyph frames at 10-13 loaded
     * by name. Index 10 follows parry and dodge values, 11 sits between current and maximum
     * values, 12 comes before the gold amount, and 13 fills the placeholder rows of the review
     * page.
     */
    private Animation[] whiteDigits;
    /**
     * Digits 0-9 plus two glyphs at 10 and 11. Used for the level number and for the value of the
     * highlighted attribute.
     */
    private Animation[] greenDigits;
    /**
     * Digits 0-9 plus two glyphs. Used for the gold amount in item lists and the talent point
     * count.
     */
    private Animation[] redDigits;
    /**
     * Ten larger digit frames. Only the free attribute points on the character page are drawn with
     * them.
     */
    private Animation[] bigDigits;
    /**
     * Four frames indexed 0-3, drawn by drawTimeLabel at the index the caller passes.
     */
    private Animation[] timeIcons;
    /**
     * Two frames. Index 1 is advanced every update and restarted by startIconAnim; drawMenuIcon
     * draws either one.
     */
    private Animation[] menuIcons;
    /**
     * Sparse table of 68 text frames, filled by index in the constructor, and any slot left
     * unfilled stays null. Roles by index: 0-5 are main menu rows, 8-12 system menu rows, 15 and
     * 62 the usual confirm and cancel buttons, 23-28 and 47-52 gray and white tab captions, 54-57
     * attribute names, 34-41 attribute effect captions, 63-66 prayer entries and 67 the gold
     * caption.
     */
    private Animation[] labels;
    /**
     * Eight direction frames, all started in the constructor and advanced in update. drawArrow
     * picks one by the direction index 0-7.
     */
    private Animation[] arrowIcons;
    /**
     * Frame drawn at curX, curY by drawPointer while showPointer is set.
     */
    private Animation pointerIcon;
    /**
     * Sparse table of 34 icon frames. 1-4 are equipment slot icons, 5-7 the attribute row arrows
     * and plus sign, 8-12 bar frames, 13 the talent detail hint, 14-17 prayer icons, 18-26 talent
     * icons at 18 plus the talent id, 27 the empty talent slot, 28 the portrait, 29 the forge
     * header and 30-33 the suit icons.
     */
    private Animation[] markers;
    /**
     * Button frames of the open dialog, in display order; dialogIndex selects among them. Null
     * while no dialog is open.
     */
    private Condition[] dialogButtons;
    /**
     * Shared HUD painter used for panels, dividers, tips and scroll thumbs.
     */
    private Hud painter;
    /**
     * Number of main menu rows, and the wrap bound for choice. It also caps which modes the main
     * menu can reach, because choice is passed straight to setMode.
     */
    private int mainMenuCount = 6;
    /**
     * Number of system menu rows drawn from labels 8 onwards, and the wrap bound for entryIndex.
     */
    private int systemMenuCount = 5;
    /**
     * Number of prayer entries; tierIndex wraps within 0 to tierCount-1.
     */
    private int tierCount = 4;
    /**
     * Number of skill rows shown: setMode(0) sets it to 4, 5 or 6 depending on which skill tiers
     * the player has unlocked. It bounds both the skill list drawing and skillIndex wrapping.
     */
    private int skillCount;
    /**
     * Length of the list currently on screen, written by drawMenu and drawTabPage during paint and
     * read by the key handlers for bounds and wrapping. While a list is empty it is 0, and the
     * move and confirm keys then do nothing.
     */
    private int listSize;
    /**
     * Page width in pixels. setMode, openShop and openConfirm set it per page, and every draw
     * method lays out against it. The initial 45 by 180 matches the main menu size that setMode(8)
     * also sets.
     */
    private int width = 45;
    /**
     * Page height in pixels; see width. In mode 8 it also sets where the slide-in animation in
     * update stops.
     */
    private int height = 180;
    /**
     * Talent id held by each of the seven tree positions. Positions 0-3 hold the fixed ids 0-3 and
     * positions 4-6 start empty as -1 until rollSpecialStats fills them with ids from 4-8.
     * buildSlotDetail, drawTalentTree and the talent key handler all read it.
     */
    public int[] slots = {0, 1, 2, 3, -1, -1, -1};
    /**
     * Current page: 0 character sheet, 1 inventory, 2 system menu, 3 talents, 4 forge, 5 prayers,
     * 6 review, 7 save or load slots, 8 main menu, 9 volume, 10 help, 11 shop buy list, 12 shop
     * sell list. Starts at 8 and is set by setMode.
     */
    private int mode = 8;
    /**
     * Number of talent tree positions; talentSlot wraps within 0-6 on left and right.
     */
    private int talentSlotCount = 7;
    /**
     * Highlighted main menu row. Confirm passes it to setMode as is, so rows 0-5 open modes 0-5 in
     * that order.
     */
    private int choice;
    /**
     * Selected inventory tab 0, 1 or 2, which picks the Inventory list index, the selection,
     * scroll and cursor set used and the tab strip drawn.
     */
    private int listTab;
    /**
     * Highlighted system menu row. Rows 0 and 1 both open mode 7, and mode 7 reads this value
     * again to tell saving (0) from loading (1).
     */
    private int entryIndex;
    /**
     * Tab of the character page: 0 attributes, 1 equipment, 2 skills. Left and right cycle through
     * them.
     */
    private int subMode;
    /**
     * Highlighted save slot 0-2 in mode 7 when saving; wraps and is reset on back.
     */
    private int saveSlotIndex;
    /**
     * Highlighted load slot 0-2 in mode 7 when loading; wraps and is reset on back.
     */
    private int loadSlotIndex;
    /**
     * Flipped by up and down on the volume page and cleared on back.
     */
    private int toggle;
    /**
     * Highlighted talent tree position 0-6.
     */
    private int talentSlot;
    /**
     * Highlighted prayer entry 0-3.
     */
    private int tierIndex;
    /**
     * Highlighted forge entry 0-8. It indexes both recipeNames and Game.recipes, so the two must
     * stay in the same order.
     */
    private int recipeIndex;
    /**
     * First help line shown, 0 to helpLines.length-1, wrapping both ways.
     */
    private int helpScroll;
    /**
     * Selected button of the open dialog; openDialog and closeDialog reset it to 0.
     */
    private int dialogIndex;
    /**
     * Highlighted review row 0-2.
     */
    private int memoIndex;
    /**
     * Selected item index in list 0. With scrollA and cursorA it keeps the rule selectedA =
     * scrollA + cursorA, with cursorA in 0 to visibleRows-1.
     */
    private int selectedA;
    /**
     * Selected item index in list 1; paired with scrollB and cursorB in the same way as selectedA.
     */
    private int selectedB;
    /**
     * Highlighted row on the equipment tab: 0 weapon, 1 armor, 2 shoes, 3 ring, and 4 for the suit
     * entry, which is reachable only while the player has a suit.
     */
    private int equipRow;
    /**
     * Selected skill row, paired with scrollSkill and cursorSkill.
     */
    private int skillIndex;
    /**
     * Selected item index in list 2, the list used for equipping; paired with scrollC and cursorC.
     */
    private int selectedC;
    /**
     * Highlighted attribute row 0-3 on the attributes tab. The order is strength, engineering,
     * constitution, willpower, matching spendPoint.
     */
    private int statIndex;
    /**
     * Rows that fit in the current list. The draw code sets it to 3, 5 or 6 and the key handlers
     * use it to decide when to scroll.
     */
    private int visibleRows;
    /**
     * First visible row of list 0. It changes only through cursor overflow, wrap-around or
     * clamping after a removal.
     */
    private int scrollA;
    /**
     * First visible row of list 1.
     */
    private int scrollB;
    /**
     * First visible row of list 2.
     */
    private int scrollC;
    /**
     * First visible forge entry.
     */
    private int scrollRecipe;
    /**
     * First visible skill row.
     */
    private int scrollSkill;
    /**
     * Row of the highlight within the visible window of list 0, 0 to visibleRows-1.
     */
    private int cursorA;
    /**
     * Highlight row within the visible window of list 1.
     */
    private int cursorB;
    /**
     * Highlight row within the visible window of list 2.
     */
    private int cursorC;
    /**
     * Highlight row within the visible forge window.
     */
    private int cursorRecipe;
    /**
     * Highlight row within the visible skill window.
     */
    private int cursorSkill;
    /**
     * Pointer position now; update moves it toward targetX and targetY every tick.
     */
    private int curX;
    private int curY;
    /**
     * Where the pointer is heading. setTarget writes it, mostly from drawGreenButton, so it tracks
     * the last highlight drawn. Key handlers open dialogs at this point.
     */
    private int targetX;
    private int targetY;
    /**
     * Anchor point and Graphics anchor bits of the open dialog, stored by openDialog and read each
     * frame by drawDialogButtons.
     */
    private int dialogX;
    private int dialogY;
    private int dialogAnchor;
    /**
     * Number of dialog buttons, the wrap bound for dialogIndex.
     */
    private int dialogCount;
    /**
     * Vertical pixel offset of the auto-scrolling text panel. It is shared by every drawTextPanel
     * call, and each show* method resets it to 0.
     */
    private int textScroll;
    /**
     * Maximum HP as shown on the character page, capped at 9999, and also the divisor for the HP
     * bar width.
     */
    private int shownMaxHp;
    /**
     * Maximum EN as shown, after dividing by 100 and capping at 999.
     */
    private int shownMaxEn;
    /**
     * Point the whole page is anchored to, and the anchor bits used. setMode sets them, and update
     * animates panY in mode 8.
     */
    private int panX;
    private int panY;
    private int panAnchor;
    /**
     * Volume step 0-4. The music volume is this step times 25, and step 0 means muted.
     */
    private int volumeLevel = 4;
    /**
     * Whether drawPointer draws the pointer. setTarget sets it, and pages with no highlight pass
     * false.
     */
    private boolean showPointer = true;
    /**
     * True while a dialog button list is shown over the page; it takes keys before the page does.
     */
    public boolean dialogOpen;
    /**
     * Whether the menu pages are drawn and take keys. It is cleared when backing out of the main
     * menu and by openShop and openConfirm.
     */
    public boolean menuVisible;
    /**
     * Shop session active. It outranks messageOpen and menuVisible for both drawing and keys.
     */
    public boolean tradeVisible;
    /**
     * A two-option prompt from openConfirm is shown; it outranks menuVisible.
     */
    public boolean messageOpen;
    /**
     * Inside a shop session, true while the buy or sell choice list is shown instead of an item
     * list.
     */
    public boolean purchaseOpen;
    /**
     * When true, picking the second prompt option closes the prompt without running noAction.
     * openConfirm sets it false.
     */
    private boolean messageOnlyOk;
    /**
     * Set after confirming the equip dialog on the equipment tab. It locks the inventory to list
     * 2, shrinks the list to 3 rows and adds the panel for the currently equipped item.
     */
    private boolean equipMode;
    /**
     * Second stage of the forge page. While set, the page shows the chosen recipe's materials, and
     * the next confirm crafts.
     */
    private boolean craftConfirm;
    /**
     * Talent page shows the selected slot's full text on the whole page instead of the tree.
     */
    private boolean detailView;
    /**
     * drawTextPanel auto-scroll phases. scrollPending means the start delay still has to be armed,
     * and scrollDone means the bottom has been reached and the text waits before jumping back.
     */
    private boolean scrollPending = true;
    private boolean scrollDone;
    /**
     * Equipment tab is showing the suit detail panel over the page.
     */
    private boolean showingDetail;
    /**
     * Pager that wrapped the last detail text, kept so the suit branch of showItemDetail can reuse
     * it.
     */
    private TextPager textBox;
    /**
     * Rows of /str/talent.str, each split on '/'. Column 0 is a title, 1 a prerequisite and 2-4
     * the texts for levels 1 to 3. The last row describes an empty slot.
     */
    private String[][] talentTable;
    /**
     * Rows of /str/skill.str split on '/': column 0 is the name and column 1 the description.
     */
    private String[][] skillTable;
    /**
     * Rows of /str/prayer.str split on '/': column 0 is the title and column 1 the description.
     */
    private String[][] prayerTable;
    /**
     * Wrapped lines of the current detail text, shown in the page's lower text panel.
     */
    private String[] textLines;
    /**
     * Wrapped lines describing the selected equipment slot or the suit, built by showEquipmentInfo
     * or the suit branch of showItemDetail.
     */
    private String[] detailLines;
    /**
     * Nine forge entry names. Their order must match Game.recipes, because recipeIndex indexes
     * both, and showForgeDetail builds an Item from the name.
     */
    private String[] recipeNames = {"\u79d8\u94f6\u4e4b\u523a", "\u72c2\u66b4\u6597\u58eb", "\u541b\u738b\u4e4b\u5251",
            "\u79d8\u94f6\u94fe\u7532", "\u6597\u58eb\u4e4b\u62a4", "\u541b\u738b\u4e4b\u94e0",
            "\u79d8\u94f6\u4e4b\u8db3", "\u6597\u58eb\u94a2\u9774", "\u541b\u738b\u4e4b\u5c65"};
    /**
     * Text of the current tip, shown while messageTimer still runs.
     */
    private String message;
    /**
     * Help text wrapped once in the constructor at 140 px; the help page scrolls through it line
     * by line.
     */
    private String[] helpLines;
    /**
     * Attribute and free point values saved when the character page opens or after a confirmed
     * spend. restoreStats writes them back to undo points spent since then.
     */
    private int savedStrength;
    private int savedEngineering;
    private int savedConstitution;
    private int savedWillpower;
    private int savedPoints;
    /**
     * Drives the pauses of the text auto-scroll. Its duration is switched between 2000 ms before
     * scrolling and 1500 ms at the bottom.
     */
    private Ticker scrollTimer;
    /**
     * Runs for 800 ms after showMessage; drawMessage shows the tip only while time remains.
     */
    private Ticker messageTimer;
    private Display display;
    /**
     * Fixed text line height; text panels step by lineHeight + 5 = 23 px per line.
     */
    private int lineHeight;
    /**
     * Pixel width of one wide character in Display.font. The forge highlight is sized as name
     * length times this value.
     */
    private int charWidth;
    private Player player;
    /**
     * The player's inventory, the list source outside the buy page and the destination of bought
     * items.
     */
    private Inventory itemBag;
    /**
     * Inventory of the current shop, set by openShop and listed in mode 11.
     */
    private Inventory shopBag;
    /**
     * Canvas that runs scripts, equips items, saves and uses items for this menu.
     */
    private RolePlayingCanvas navigator;
    /**
     * Labels of the two-row option list used by the shop choice and by openConfirm. The key
     * handlers wrap optionIndex over its length.
     */
    private String[] options;
    private int optionIndex;
    /**
     * Script names run for the first and second prompt options.
     */
    private String yesAction;
    private String noAction;

    /**
     * Fills every sprite table from the atlas, then loads the string tables, wraps the help text
     * and opens the main menu layout. setMode(8) comes last because it needs display and the label
     * frames, and it places panY off the bottom of the screen so the first updates slide the menu
     * up. messageTimer is finished right away so no tip shows before the first showMessage.
     */
    public MenuScreen(SpriteAtlas atlas, Image[] images, RolePlayingCanvas navigator, Player player) throws IOException {
        this.navigator = navigator;
        this.images = images;
        this.player = player;
        display = Display.getInstance();
        painter = Game.getHud();
        charWidth = Display.font.stringWidth("\u6c49");
        lineHeight = 18;
        scrollTimer = new Ticker(1500L);
        messageTimer = new Ticker(800L);
        messageTimer.finish();
        whiteDigits = new Animation[14];
        greenDigits = new Animation[12];
        redDigits = new Animation[12];
        bigDigits = new Animation[10];

        // Digit frames 0-9 are looked up by a color prefix followed by the digit character, so
        // each colored set must exist in the atlas under those ten names.
        for (int i = 0; i < 10; i++) {
            whiteDigits[i] = atlas.findSprite("\u767d\u8272" + i);
            greenDigits[i] = atlas.findSprite("\u7eff\u8272" + i);
            redDigits[i] = atlas.findSprite("\u7ea2\u8272" + i);
            bigDigits[i] = atlas.findSprite("\u5927\u5b57" + i);
        }

        whiteDigits[10] = atlas.findSprite("\u767d\u8272%");
        whiteDigits[11] = atlas.findSprite("\u767d\u8272/");
        whiteDigits[12] = atlas.findSprite("\u767d\u8272:");
        whiteDigits[13] = atlas.findSprite("\u767d\u8272-");
        greenDigits[10] = atlas.findSprite("\u7eff\u8272%");
        greenDigits[11] = atlas.findSprite("\u7eff\u8272/");
        redDigits[10] = atlas.findSprite("\u7ea2\u8272%");
        redDigits[11] = atlas.findSprite("\u7ea2\u8272/");
        timeIcons = new Animation[4];
        timeIcons[0] = atlas.findSprite("\u6b63\u5348");
        timeIcons[1] = atlas.findSprite("\u9ec4\u660f");
        timeIcons[2] = atlas.findSprite("\u6df1\u591c");
        timeIcons[3] = atlas.findSprite("\u9ece\u660e");
        menuIcons = new Animation[2];
        menuIcons[0] = atlas.findSprite("\u83dc\u5355\u56fe\u6807");
        menuIcons[1] = atlas.findSprite("\u63d0\u793a\u56fe\u6807");
        labels = new Animation[68];
        labels[0] = atlas.findSprite("\u4eba\u7269");
        labels[6] = atlas.findSprite("\u56de\u987e");
        labels[1] = atlas.findSprite("\u7269\u54c1");
        labels[3] = atlas.findSprite("\u5929\u8d4b");
        labels[4] = atlas.findSprite("\u6253\u9020");
        labels[5] = atlas.findSprite("\u7948\u7977");
        labels[7] = atlas.findSprite("\u9644\u9b54");
        labels[2] = atlas.findSprite("\u7cfb\u7edf");
        labels[8] = atlas.findSprite("\u5b58\u50a8\u8fdb\u5ea6");
        labels[9] = atlas.findSprite("\u8bfb\u53d6\u8fdb\u5ea6");
        labels[10] = atlas.findSprite("\u8bbe\u7f6e");
        labels[11] = atlas.findSprite("\u5e2e\u52a9");
        labels[12] = atlas.findSprite("\u4e3b\u83dc\u5355");
        labels[13] = atlas.findSprite("\u58f0\u97f3");
        labels[14] = atlas.findSprite("\u6d45\u7ea2\u672a\u5206\u914d");
        labels[15] = atlas.findSprite("\u767d\u8272\u786e\u5b9a");
        labels[16] = atlas.findSprite("\u5173");
        labels[20] = atlas.findSprite("\u585e\u8499");
        labels[21] = atlas.findSprite("\u7ea7");
        labels[22] = atlas.findSprite("\u7ecf\u9a8c");
        labels[23] = atlas.findSprite("\u7070\u8272\u5c5e\u6027");
        labels[24] = atlas.findSprite("\u7070\u8272\u72b6\u6001");
        labels[25] = atlas.findSprite("\u7070\u8272\u6280\u80fd");
        labels[26] = atlas.findSprite("\u767d\u8272\u5c5e\u6027");
        labels[27] = atlas.findSprite("\u767d\u8272\u72b6\u6001");
        labels[28] = atlas.findSprite("\u767d\u8272\u6280\u80fd");
        labels[29] = atlas.findSprite("\u7eff\u8272\u653b");
        labels[30] = atlas.findSprite("\u7eff\u8272\u9632");
        labels[31] = atlas.findSprite("\u7eff\u8272\u62db");
        labels[32] = atlas.findSprite("\u7eff\u8272\u95ea");
        labels[33] = atlas.findSprite("\u767d\u8272Hit");
        labels[34] = atlas.findSprite("\u767d\u8272\u653b\u51fb");
        labels[35] = atlas.findSprite("\u767d\u8272EN");
        labels[36] = atlas.findSprite("\u767d\u8272HP");
        labels[37] = atlas.findSprite("\u767d\u8272\u56de\u590d");
        labels[38] = atlas.findSprite("\u7eff\u8272\u653b\u51fb");
        labels[39] = atlas.findSprite("\u7eff\u8272EN");
        labels[40] = atlas.findSprite("\u7eff\u8272HP");
        labels[41] = atlas.findSprite("\u7eff\u8272\u56de\u590d");
        labels[42] = atlas.findSprite("\u7ea2\u8272\u672a\u5206\u914d");
        labels[43] = atlas.findSprite("\u7ea2\u8272\u7ffb\u9875");
        labels[44] = atlas.findSprite("\u6d45\u7ea2\u58f0\u97f3");
        labels[45] = atlas.findSprite("\u6d45\u7ea2\u6253\u9020");
        labels[46] = atlas.findSprite("\u6d45\u7ea2\u9644\u9b54");
        labels[47] = atlas.findSprite("\u7070\u8272\u9053\u5177");
        labels[48] = atlas.findSprite("\u7070\u8272\u6750\u6599");
        labels[49] = atlas.findSprite("\u7070\u8272\u88c5\u5907");
        labels[50] = atlas.findSprite("\u767d\u8272\u9053\u5177");
        labels[51] = atlas.findSprite("\u767d\u8272\u6750\u6599");
        labels[52] = atlas.findSprite("\u767d\u8272\u88c5\u5907");
        labels[53] = atlas.findSprite("\u6d45\u7ea2\u5e2e\u52a9");
        labels[54] = atlas.findSprite("\u6d45\u7ea2\u529b\u91cf");
        labels[55] = atlas.findSprite("\u6d45\u7ea2\u4f53\u529b");
        labels[56] = atlas.findSprite("\u6d45\u7ea2\u5f3a\u97e7");
        labels[57] = atlas.findSprite("\u6d45\u7ea2\u610f\u5fd7");
        labels[58] = atlas.findSprite("\u767d\u8272\u8fdb\u5ea6");
        labels[59] = atlas.findSprite("\u767d\u8272\u56de\u987e");
        labels[60] = atlas.findSprite("\u767d\u8272\u64ad\u653e");
        labels[61] = atlas.findSprite("\u767d\u8272\u5220\u9664");
        labels[62] = atlas.findSprite("\u767d\u8272\u53d6\u6d88");
        labels[63] = atlas.findSprite("\u5f3a\u5316");
        labels[64] = atlas.findSprite("\u4e30\u6536");
        labels[65] = atlas.findSprite("\u65b0\u751f");
        labels[66] = atlas.findSprite("\u6094\u609f");
        labels[67] = atlas.findSprite("\u91d1");
        pointerIcon = atlas.findSprite("\u6307\u793a\u7269");
        markers = new Animation[34];
        markers[0] = atlas.findSprite("\u6697\u7ea2\u4e09\u89d2\u7bad\u5934");
        markers[1] = atlas.findSprite("\u6b66\u5668\u6807\u8bc6");
        markers[2] = atlas.findSprite("\u4e0a\u8863\u6807\u8bc6");
        markers[3] = atlas.findSprite("\u978b\u5b50\u6807\u8bc6");
        markers[7] = atlas.findSprite("\u767d\u8272\u5411\u4e0a\u7bad\u5934");
        markers[5] = atlas.findSprite("\u7eff\u8272\u5411\u4e0a\u7bad\u5934");
        markers[6] = atlas.findSprite("\u7ea2\u8272\u52a0\u53f7");
        markers[4] = atlas.findSprite("\u6212\u6307\u6807\u8bc6");
        markers[8] = atlas.findSprite("\u8840\u69fd\u9ad8");
        markers[9] = atlas.findSprite("\u9ec4\u6761");
        markers[10] = atlas.findSprite("\u8840\u69fd\u4f4e");
        markers[11] = atlas.findSprite("\u6697\u9ec4\u6761");
        markers[12] = atlas.findSprite("\u7d2b\u8272\u6761");
        markers[13] = atlas.findSprite("*\u8be6\u7ec6");
        markers[14] = atlas.findSprite("\u5f3a\u5316\u6807\u8bc6");
        markers[15] = atlas.findSprite("\u4e30\u6536\u6807\u8bc6");
        markers[16] = atlas.findSprite("\u65b0\u751f\u6807\u8bc6");
        markers[17] = atlas.findSprite("\u6094\u609f\u6807\u8bc6");
        markers[18] = atlas.findSprite("\u62db\u67b6\u6807\u8bc6");
        markers[19] = atlas.findSprite("\u95ea\u907f\u6807\u8bc6");
        markers[20] = atlas.findSprite("\u82f1\u52c7\u6807\u8bc6");
        markers[21] = atlas.findSprite("\u53cd\u51fb\u6807\u8bc6");
        markers[22] = atlas.findSprite("\u9c81\u83bd\u6807\u8bc6");
        markers[23] = atlas.findSprite("\u7834\u7532\u6807\u8bc6");
        markers[24] = atlas.findSprite("\u77ac\u6b65\u6807\u8bc6");
        markers[25] = atlas.findSprite("\u8fde\u51fb\u6807\u8bc6");
        markers[26] = atlas.findSprite("\u590d\u4ec7\u6807\u8bc6");
        markers[27] = atlas.findSprite("\u95ee\u53f7");
        markers[28] = atlas.findSprite("\u5934\u50cf");
        markers[29] = atlas.findSprite("\u5fc5\u8981\u6750\u6599");
        markers[30] = atlas.findSprite("\u5e7b\u5f71\u5957\u88c5");
        markers[31] = atlas.findSprite("\u79d8\u94f6\u5957\u88c5");
        markers[32] = atlas.findSprite("\u6597\u58eb\u5957\u88c5");
        markers[33] = atlas.findSprite("\u541b\u738b\u5957\u88c5");
        arrowIcons = new Animation[8];
        arrowIcons[0] = atlas.findSprite("\u4e0a\u6307\u793a");
        arrowIcons[1] = atlas.findSprite("\u4e0b\u6307\u793a");
        arrowIcons[2] = atlas.findSprite("\u5de6\u6307\u793a");
        arrowIcons[3] = atlas.findSprite("\u53f3\u6307\u793a");
        arrowIcons[4] = atlas.findSprite("\u5de6\u4e0a\u6307\u793a");
        arrowIcons[5] = atlas.findSprite("\u53f3\u4e0a\u6307\u793a");
        arrowIcons[6] = atlas.findSprite("\u5de6\u4e0b\u6307\u793a");
        arrowIcons[7] = atlas.findSprite("\u53f3\u4e0b\u6307\u793a");
        // The arrow animations are started here once and only advanced in update, so they loop for
        // the life of the menu.
        arrowIcons[0].start();
        arrowIcons[1].start();
        arrowIcons[2].start();
        arrowIcons[3].start();
        arrowIcons[4].start();
        arrowIcons[5].start();
        arrowIcons[6].start();
        arrowIcons[7].start();
        loadStringTables();
        itemBag = player.inventory;
        // Help text is wrapped once at 140 px; a change to Game.helpText later has no effect until
        // a new MenuScreen is built.
        helpLines = new TextPager(Game.helpText, 140, 3200, 5, Display.font).lines(1);
        setMode(8);
    }

    /**
     * Turns the anchor point into the page's top-left corner, then draws the top-ranked view:
     * shop, prompt, or menu page, in that order. Several branches write listSize and visibleRows
     * as they draw, and those values are what onKeyPressed uses next for bounds.
     */
    private void drawMenu(Graphics graphics, int anchorX, int anchorY, int anchorFlags) {
        // For example, width 176 centered gives originX = anchorX - 88.
        int originX = anchorX - ((anchorFlags & Graphics.RIGHT) != 0 ? width : (anchorFlags & Graphics.HCENTER) != 0 ? width >> 1 : 0);
        int originY = anchorY - ((anchorFlags & Graphics.BOTTOM) != 0 ? height : (anchorFlags & Graphics.VCENTER) != 0 ? height >> 1 : 0);
        // Shop session: first the buy or sell choice, centered on a 100-pixel-wide area, then the
        // item list of the bag that the mode selects.
        if (tradeVisible) {
            if (purchaseOpen) {
                drawOptionList(graphics, display.screenWidth - 100 >> 1, display.screenHeight - 80 >> 1);
                return;
            }
            // Mode 11 lists the shop's stock and every other mode lists the player's bag; mode 12
            // sells from the player's bag.
            Inventory bag = mode == 11 ? shopBag : itemBag;
            if (listTab == 0) {
                listSize = bag.getList(0).size();
                // Shop rows carry a price line under the name, so only three rows fit.
                // drawItemList gives each row 110 / 3 = 36 px, enough for two text lines of 18.
                visibleRows = 3;
                drawItemList(graphics, originX, originY, width, height, scrollA, listSize, visibleRows);
            } else if (listTab == 1) {
                listSize = bag.getList(1).size();
                visibleRows = 3;
                drawItemList(graphics, originX, originY, width, height, scrollB, listSize, visibleRows);
            } else if (listTab == 2) {
                listSize = bag.getList(2).size();
                visibleRows = 3;
                drawItemList(graphics, originX, originY, width, height, scrollC, listSize, visibleRows);
            }
            // The buy or sell confirm dialog is drawn over the shop list. No pointer is drawn in
            // shop views.
            drawDialogButtons(graphics, dialogButtons, dialogIndex, dialogX, dialogY, dialogAnchor);
            return;
        }
        // The prompt from openConfirm replaces the page and is centered as well.
        if (messageOpen) {
            drawConfirmOptionsLabel(graphics, display.screenWidth - 100 >> 1, display.screenHeight - 80 >> 1);
            return;
        }
        if (menuVisible) {
            if (mode == 8) {
                drawMainMenu(graphics, null, choice, originX, originY);
            } else if (mode == 0) {
                drawTabPage(graphics, null, subMode, originX, originY, anchorFlags);
            } else if (mode == 2) {
                drawSubMenu(graphics, null, entryIndex, originX, originY, anchorFlags);
            } else if (mode == 1) {
                Inventory bag = itemBag;
                if (listTab == 0) {
                    listSize = bag.getList(0).size();
                    // The plain inventory (mode 1) shows no prices, so six rows of 110 / 6 = 18 px
                    // fit.
                    visibleRows = 6;
                    drawItemList(graphics, originX, originY, width, height, scrollA, listSize, visibleRows);
                } else if (listTab == 1) {
                    listSize = bag.getList(1).size();
                    visibleRows = 6;
                    drawItemList(graphics, originX, originY, width, height, scrollB, listSize, visibleRows);
                } else if (listTab == 2) {
                    listSize = bag.getList(2).size();
                    // When equipping, list 2 is cut to three rows to make room for the panel
                    // showing the item currently worn.
                    if (equipMode) {
                        visibleRows = 3;
                    } else {
                        visibleRows = 6;
                    }
                    drawItemList(graphics, originX, originY, width, height, scrollC, listSize, visibleRows);
                }
            } else if (mode == 6) {
                drawReviewPage(graphics, null, memoIndex, originX, originY);
            } else if (mode == 3) {
                drawTalentTree(graphics, null, talentSlot, originX, originY);
            } else if (mode == 5) {
                drawPrayerPage(graphics, null, tierIndex, originX, originY);
            } else if (mode == 4) {
                // The forge list has a fixed 9 entries, one per name in recipeNames.
                listSize = 9;
                visibleRows = 6;
                drawForgePage(graphics, null, originX, originY, listSize, visibleRows);
            } else if (mode == 7) {
                // Save and load share the slot page and differ only in which slot index is
                // highlighted.
                if (entryIndex == 0) {
                    drawSaveSlots(graphics, saveSlotIndex, originX, originY);
                } else if (entryIndex == 1) {
                    drawSaveSlots(graphics, loadSlotIndex, originX, originY);
                }
            } else if (mode == 9) {
                drawVolumePage(graphics, null, originX, originY);
            } else if (mode == 10) {
                drawHelpPage(graphics, null, helpScroll, originX, originY);
            }

            // The dialog and pointer are drawn after the page so they appear on top, and the
            // pointer uses the position eased by update toward the last highlight.
            drawDialogButtons(graphics, dialogButtons, dialogIndex, dialogX, dialogY, dialogAnchor);
            drawPointer(graphics, curX, curY);
        }
    }

    /**
     * Mode 8 anchors the menu at TOP|LEFT and the other modes center it.
     */
    public final void paint(Graphics graphics) {
        // Set the font first because the drawing helpers measure and draw with Display.font. The
        // tip comes last so it overlays the page.
        graphics.setFont(Display.font);
        drawMenu(graphics, panX, panY, panAnchor);
        drawMessage(graphics);
    }

    /**
     * Draws the narrow main menu column: one label per row, with the selected row backed by a
     * green button that also moves the pointer target.
     */
    private void drawMainMenu(Graphics graphics, Condition unused, int selected, int startX, int startY) {
        painter.drawPanel(graphics, startX, startY, width, height, Game.panelStyle, 0);
        int innerW = width - (Game.marginX << 1);
        int centerX = startX + Game.marginX + (innerW >> 1);
        int rowY = startY + Game.marginY;
        // Splits the inner height into mainMenuCount+1 bands so the rows end up evenly spaced. For
        // example, height 180 with marginY 10 gives 160 / 7 = 22 px per row.
        int rowH = (height - (Game.marginY << 1)) / (mainMenuCount + 1);

        for (int i = 0; i < mainMenuCount; i++) {
            rowY += rowH;
            Condition cond = labels[i].currentAction().currentFrame();
            if (i == selected) {
                // The highlight is 6 px wider than the label and one row high, centered on the
                // label's center point.
                drawGreenButton(graphics, centerX, rowY, cond.width + 6, rowH + 1, true, Graphics.HCENTER | Graphics.VCENTER);
            }

            cond.draw(graphics, images, centerX, rowY, centerX + cond.offsetX, rowY + cond.offsetY, cond.width, cond.height, null, null);
        }
    }

    /**
     * Draws one tab of the character page. All three tabs start with the same bordered box and end
     * with a three-cell tab strip 174 px below the box top. Each cell is 36 px wide, and the
     * active cell's top border is repainted in the fill color so it reads as the open tab.
     */
    private void drawTabPage(Graphics graphics, Condition unused, int tab, int x, int y, int anchor) {
        switch (tab) {
            case 0: {
                painter.drawPanel(graphics, x, y, width, height, Game.panelStyle, 0);
                // The inner box is 5 px wider than the margins allow and sits 3 px left of the
                // margin, overlapping the panel frame slightly.
                int innerW = width - (Game.marginX << 1) + 5;
                int innerH = height - Game.marginX - 20;
                int boxX = x + Game.marginX - 3;
                int boxY = y + Game.marginY + 2;
                graphics.setClip(x, boxY, width, height);
                graphics.setColor(Game.panelColor);
                graphics.fillRect(boxX, boxY, innerW, innerH);
                graphics.setColor(77, 70, 51);
                graphics.drawRect(boxX, boxY, innerW, innerH);
                int contentX = boxX + 2;
                int contentY = boxY + 2;
                Condition cond = labels[20].currentAction().currentFrame();
                cond.draw(graphics, images, contentX, contentY, contentX + cond.offsetX, contentY + cond.offsetY, cond.width, cond.height, null, null);
                int levelX = contentX + cond.width + 10;
                // The level uses the anchor bits passed in from paint, which are HCENTER and
                // VCENTER for this centered page.
                Hud.drawNumber(graphics, images, player.level, levelX, contentY + 2, 6, 0, greenDigits, anchor);
                // Leave room for two level digits before the caption that follows them.
                int labelX = levelX + greenDigits[0].currentAction().currentFrame().width * 2 + 2;
                cond = labels[21].currentAction().currentFrame();
                cond.draw(graphics, images, labelX, contentY, labelX + cond.offsetX, contentY + cond.offsetY, cond.width, cond.height, null, null);
                int statX = labelX + cond.width + 6;
                cond = labels[22].currentAction().currentFrame();
                cond.draw(graphics, images, statX, contentY, statX + cond.offsetX, contentY + cond.offsetY, cond.width, cond.height, null, null);
                int barX = statX + cond.width + 6;
                cond = markers[8].currentAction().currentFrame();
                cond.draw(graphics, images, barX, contentY + 2, barX + cond.offsetX, contentY + 2 + cond.offsetY, cond.width, cond.height, null, null);
                cond = markers[9].currentAction().currentFrame();
                // The experience bar is cut to exp / expToNext of the frame width. For example,
                // exp 30 with expToNext 120 on an 80 px frame draws 20 px.
                cond.draw(graphics, images, barX + 1, contentY + 3, barX + 1 + cond.offsetX, contentY + 3 + cond.offsetY,
                        player.exp * cond.width / player.expToNext, cond.height, null, null);
                int portraitY = contentY + cond.height + 6;
                painter.drawPanel(graphics, contentX, portraitY + 3, 60, 65, Game.panelStyle, 1);
                cond = markers[28].currentAction().currentFrame();
                cond.draw(graphics, images, contentX + 4, portraitY + 3 + 4, contentX + 4 + cond.offsetX, portraitY + 3 + 4 + cond.offsetY, cond.width, cond.height, null, null);
                int statY = portraitY + 5;
                painter.drawDivider(graphics, statX - 5, portraitY, width / 2);
                cond = labels[36].currentAction().currentFrame();
                cond.draw(graphics, images, statX - 5, statY, statX - 5 + cond.offsetX, statY + cond.offsetY, cond.width, cond.height, null, null);
                int hpY = statY + cond.height + 1;
                int hpOffset = 0;
                // The max HP is built from base plus gear plus buffs, then capped at 9999 to fit
                // the digit field.
                shownMaxHp = player.baseMaxHp + player.bonusMaxHp() + player.buffs.maxHp;
                if (shownMaxHp > 9999) {
                    shownMaxHp = 9999;
                }
                // Right-aligns the current HP against the slash by shifting 6 px per missing
                // digit. HP 7 moves 12 px right, HP 42 moves 6 px, and three or four digits do not
                // move.
                if (player.hp < 10) {
                    hpOffset += 12;
                } else if (player.hp >= 10 && player.hp < 100) {
                    hpOffset += 6;
                }
                // The value shown is capped at 9999 like the maximum, to fit four digit cells.
                int hpValue = player.hp;
                if (player.hp > 9999) {
                    hpValue = 9999;
                }
                Hud.drawNumber(graphics, images, hpValue, statX + hpOffset - 6, hpY, 6, 0, whiteDigits, Graphics.TOP | Graphics.LEFT);
                Hud.drawNumber(graphics, images, shownMaxHp, statX + 22, hpY, 6, 0, whiteDigits, Graphics.TOP | Graphics.LEFT);
                cond = whiteDigits[11].currentAction().currentFrame();
                cond.draw(graphics, images, statX + 16, hpY, statX + 16 + cond.offsetX, hpY + cond.offsetY, cond.width, cond.height, null, null);
                int hpBarY = hpY + cond.height + 1;
                cond = markers[11].currentAction().currentFrame();
                // The bar fill is hp / shownMaxHp of the frame width, using the capped maximum.
                // For example, HP 150 of 300 on a 60 px frame fills 30 px. The frame markers[10]
                // is drawn after the fill so its border sits on top.
                cond.draw(graphics, images, statX - 5, hpBarY + 1, statX - 5 + cond.offsetX, hpBarY + 1 + cond.offsetY,
                        player.hp * cond.width / shownMaxHp, cond.height, null, null);
                cond = markers[10].currentAction().currentFrame();
                cond.draw(graphics, images, statX - 6, hpBarY, statX - 6 + cond.offsetX, hpBarY + cond.offsetY, cond.width, cond.height, null, null);
                int enLabelY = hpBarY + 8;
                cond = labels[39].currentAction().currentFrame();
                cond.draw(graphics, images, statX - 5, enLabelY, statX - 5 + cond.offsetX, enLabelY + cond.offsetY, cond.width, cond.height, null, null);
                int enY = enLabelY + cond.height + 1;
                // EN is shown divided by 100. For example, 2550 shows as 25, and 25 is two digits,
                // so it shifts 6 px right.
                shownMaxEn = (player.baseMaxEn + player.bonusMaxEn() + player.buffs.maxEn) / 100;
                int enValue = player.energy / 100;
                int enOffset = 0;
                if (enValue < 10) {
                    enOffset += 12;
                } else if (enValue >= 10 && enValue < 100) {
                    enOffset += 6;
                }
                // The max is capped at 999 to fit the digit field.
                if (shownMaxEn > 999) {
                    shownMaxEn = 999;
                }
                Hud.drawNumber(graphics, images, enValue, statX + enOffset - 6, enY, 6, 0, whiteDigits, Graphics.TOP | Graphics.LEFT);
                Hud.drawNumber(graphics, images, shownMaxEn, statX + 18, enY, 6, 0, whiteDigits, Graphics.TOP | Graphics.LEFT);
                cond = whiteDigits[11].currentAction().currentFrame();
                cond.draw(graphics, images, statX + 12, enY, statX + 12 + cond.offsetX, enY + cond.offsetY, cond.width, cond.height, null, null);
                int enBarY = enY + cond.height + 1;
                cond = markers[12].currentAction().currentFrame();
                // Unlike the label, the EN bar divides the raw energy by player.maxEn(), without
                // the /100 scaling or the 999 cap.
                cond.draw(graphics, images, statX - 5, enBarY + 1, statX - 5 + cond.offsetX, enBarY + 1 + cond.offsetY,
                        player.energy * cond.width / player.maxEn(), cond.height, null, null);
                cond = markers[10].currentAction().currentFrame();
                cond.draw(graphics, images, statX - 6, enBarY, statX - 6 + cond.offsetX, enBarY + cond.offsetY, cond.width, cond.height, null, null);
                int boxColX = statX + cond.width + 5;
                // Four stat boxes stacked 16 px apart, to the right of the bars. The clip is
                // narrowed to this 50 by 80 column for each box.
                for (int row = 0; row < 4; row++) {
                    graphics.setClip(boxColX, statY, 50, 80);
                    graphics.setColor(113, 101, 59);
                    graphics.fillRect(boxColX, statY + row * 16, 44, 15);
                    graphics.setColor(145, 144, 88);
                    graphics.drawRect(boxColX + 1, statY + 1 + row * 16, 41, 12);
                    if (row == 0) {
                        cond = labels[29].currentAction().currentFrame();
                        cond.draw(graphics, images, boxColX + 3, statY + row * 16, boxColX + 3 + cond.offsetX, statY + row * 16 + cond.offsetY, cond.width, cond.height, null, null);
                        int attack;
                        // Attack and defense are each the sum of base, gear bonus and buffs,
                        // capped at 9999 for four digits.
                        if ((attack = player.baseAttack + player.bonusAttack() + player.buffs.attack) > 9999) {
                            attack = 9999;
                        }
                        Hud.drawNumber(graphics, images, attack, boxColX + 19, statY + 2 + row * 16, 6, 0, whiteDigits, Graphics.TOP | Graphics.LEFT);
                    } else if (row == 1) {
                        cond = labels[30].currentAction().currentFrame();
                        cond.draw(graphics, images, boxColX + 3, statY + row * 16, boxColX + 3 + cond.offsetX, statY + row * 16 + cond.offsetY, cond.width, cond.height, null, null);
                        int defense;
                        if ((defense = player.baseDefense + player.bonusDefense() + player.buffs.defense) > 9999) {
                            defense = 9999;
                        }
                        Hud.drawNumber(graphics, images, defense, boxColX + 19, statY + 2 + row * 16, 6, 0, whiteDigits, Graphics.TOP | Graphics.LEFT);
                    } else if (row == 2) {
                        cond = labels[31].currentAction().currentFrame();
                        cond.draw(graphics, images, boxColX + 3, statY + row * 16, boxColX + 3 + cond.offsetX, statY + row * 16 + cond.offsetY, cond.width, cond.height, null, null);
                        int parry = player.baseParry + player.bonusParry() + player.buffs.parry;
                        // Each parry talent level adds a flat amount: 3, 6 or 10 for levels 1, 2
                        // and 3. The total is capped at 99 because only two digits fit before the
                        // glyph at boxColX + 34.
                        switch (player.talentParry) {
                            case 1:
                                parry += 3;
                                break;
                            case 2:
                                parry += 6;
                                break;
                            case 3:
                                parry += 10;
                                break;
                            default:
                                break;
                        }
                        if (parry > 99) {
                            parry = 99;
                        }
                        Hud.drawNumber(graphics, images, parry, boxColX + 19, statY + 2 + row * 16, 6, 0, whiteDigits, Graphics.TOP | Graphics.LEFT);
                        cond = whiteDigits[10].currentAction().currentFrame();
                        cond.draw(graphics, images, boxColX + 3 + 19 + 12, statY + 2 + row * 16, boxColX + 3 + 19 + 12 + cond.offsetX,
                                statY + 2 + row * 16 + cond.offsetY, cond.width, cond.height, null, null);
                    } else if (row == 3) {
                        cond = labels[32].currentAction().currentFrame();
                        cond.draw(graphics, images, boxColX + 3, statY + row * 16, boxColX + 3 + cond.offsetX, statY + row * 16 + cond.offsetY, cond.width, cond.height, null, null);
                        int dodge = player.baseDodge + player.bonusDodge() + player.buffs.dodge;
                        // Dodge gets the same 3, 6 or 10 bonus per talent level and the same 99
                        // cap.
                        switch (player.talentDodge) {
                            case 1:
                                dodge += 3;
                                break;
                            case 2:
                                dodge += 6;
                                break;
                            case 3:
                                dodge += 10;
                                break;
                            default:
                                break;
                        }
                        if (dodge > 99) {
                            dodge = 99;
                        }
                        Hud.drawNumber(graphics, images, dodge, boxColX + 19, statY + 2 + row * 16, 6, 0, whiteDigits, Graphics.TOP | Graphics.LEFT);
                        cond = whiteDigits[10].currentAction().currentFrame();
                        cond.draw(graphics, images, boxColX + 3 + 19 + 12, statY + 2 + row * 16, boxColX + 3 + 19 + 12 + cond.offsetX,
                                statY + 2 + row * 16 + cond.offsetY, cond.width, cond.height, null, null);
                    }
                }
                int dividerY = statY + 65;
                painter.drawDivider(graphics, boxX, dividerY, width - (boxX - x) * 2);
                int attrY = dividerY + 7;
                // Array order matches statIndex, labels[54 + attr] and the cases of spendPoint, so
                // the highlighted row is the one a confirm press raises.
                int[] attrValues = {player.strength, player.engineering, player.constitution, player.willpower};
                for (int attr = 0; attr < 4; attr++) {
                    cond = labels[54 + attr].currentAction().currentFrame();
                    cond.draw(graphics, images, contentX, attrY + attr * 16, contentX, attrY + attr * 16, cond.width, cond.height, null, null);
                    // The highlighted row uses green digits, the up arrow markers[5] plus the sign
                    // markers[6], and the green effect caption labels[38 + attr]. Other rows use
                    // white digits, markers[7] and the white caption labels[34 + attr].
                    if (attr == statIndex) {
                        Hud.drawNumber(graphics, images, attrValues[attr], contentX + 28, attrY + attr * 16 + 1, 6, 0, greenDigits, Graphics.TOP | Graphics.LEFT);
                        cond = markers[5].currentAction().currentFrame();
                        cond.draw(graphics, images, contentX + 101, attrY + attr * 16, contentX + 101, attrY + attr * 16, cond.width, cond.height, null, null);
                        cond = markers[6].currentAction().currentFrame();
                        cond.draw(graphics, images, contentX + 112, attrY + attr * 16, contentX + 112, attrY + attr * 16, cond.width, cond.height, null, null);
                        // Row 3 draws an extra caption at +62 ahead of its effect caption at +75,
                        // and rows 1 and 2 sit 2 px lower than rows 0 and 3.
                        if (attr == 3) {
                            cond = labels[39].currentAction().currentFrame();
                            cond.draw(graphics, images, contentX + 62, attrY + 2 + attr * 16, contentX + 62, attrY + 2 + attr * 16, cond.width, cond.height, null, null);
                            cond = labels[38 + attr].currentAction().currentFrame();
                            cond.draw(graphics, images, contentX + 75, attrY + attr * 16, contentX + 75, attrY + attr * 16, cond.width, cond.height, null, null);
                        } else if (attr == 2) {
                            cond = labels[38 + attr].currentAction().currentFrame();
                            cond.draw(graphics, images, contentX + 62, attrY + attr * 16 + 2, contentX + 62, attrY + attr * 16 + 2, cond.width, cond.height, null, null);
                        } else if (attr == 1) {
                            cond = labels[38 + attr].currentAction().currentFrame();
                            cond.draw(graphics, images, contentX + 62, attrY + attr * 16 + 2, contentX + 62, attrY + attr * 16 + 2, cond.width, cond.height, null, null);
                        } else {
                            cond = labels[38 + attr].currentAction().currentFrame();
                            cond.draw(graphics, images, contentX + 62, attrY + attr * 16, contentX + 62, attrY + attr * 16, cond.width, cond.height, null, null);
                        }
                    } else {
                        Hud.drawNumber(graphics, images, attrValues[attr], contentX + 28, attrY + attr * 16 + 1, 6, 0, whiteDigits, Graphics.TOP | Graphics.LEFT);
                        cond = markers[7].currentAction().currentFrame();
                        cond.draw(graphics, images, contentX + 101, attrY + attr * 16, contentX + 101, attrY + attr * 16, cond.width, cond.height, null, null);
                        if (attr == 3) {
                            cond = labels[35].currentAction().currentFrame();
                            cond.draw(graphics, images, contentX + 62, attrY + 2 + attr * 16, contentX + 62, attrY + 2 + attr * 16, cond.width, cond.height, null, null);
                            cond = labels[34 + attr].currentAction().currentFrame();
                            cond.draw(graphics, images, contentX + 75, attrY + attr * 16, contentX + 75, attrY + attr * 16, cond.width, cond.height, null, null);
                        } else if (attr == 2) {
                            cond = labels[34 + attr].currentAction().currentFrame();
                            cond.draw(graphics, images, contentX + 62, attrY + attr * 16 + 2, contentX + 62, attrY + attr * 16 + 2, cond.width, cond.height, null, null);
                        } else if (attr == 1) {
                            cond = labels[34 + attr].currentAction().currentFrame();
                            cond.draw(graphics, images, contentX + 62, attrY + attr * 16 + 2, contentX + 62, attrY + attr * 16 + 2, cond.width, cond.height, null, null);
                        } else {
                            cond = labels[34 + attr].currentAction().currentFrame();
                            cond.draw(graphics, images, contentX + 62, attrY + attr * 16, contentX + 62, attrY + attr * 16, cond.width, cond.height, null, null);
                        }
                    }
                }
                cond = labels[42].currentAction().currentFrame();
                cond.draw(graphics, images, contentX + 75, attrY + 66, contentX + 75, attrY + 66, cond.width, cond.height, null, null);
                // Free points use the larger digits at 10 px spacing, next to their caption.
                Hud.drawNumber(graphics, images, player.freePoints, contentX + 120, attrY + 64, 10, 0, bigDigits, Graphics.TOP | Graphics.LEFT);
                // Restore the wide clip, because the stat box loop left it narrowed to the box
                // column.
                graphics.setClip(x, boxY, width, height);
                int tabY = boxY + 174;
                graphics.setColor(168, 129, 72);
                graphics.fillRect(boxX, tabY, 108, 15);
                graphics.setColor(77, 70, 51);
                graphics.drawRect(boxX, tabY, 108, 15);
                graphics.drawLine(boxX + 36, tabY, boxX + 36, tabY + 15);
                graphics.drawLine(boxX + 72, tabY, boxX + 72, tabY + 15);
                graphics.setColor(168, 129, 72);
                // Erasing the top border of cell 0 marks the attributes tab as active.
                graphics.drawLine(boxX, tabY, boxX + 36, tabY);
                cond = labels[26].currentAction().currentFrame();
                cond.draw(graphics, images, contentX + 2, tabY + 1, contentX + 2 + cond.offsetX, tabY + 1 + cond.offsetY, cond.width, cond.height, null, null);
                cond = labels[24].currentAction().currentFrame();
                cond.draw(graphics, images, contentX + 2 + 36, tabY + 1, contentX + 2 + 36 + cond.offsetX, tabY + 1 + cond.offsetY, cond.width, cond.height, null, null);
                cond = labels[25].currentAction().currentFrame();
                cond.draw(graphics, images, contentX + 2 + 72, tabY + 1, contentX + 2 + 72 + cond.offsetX, tabY + 1 + cond.offsetY, cond.width, cond.height, null, null);
                // The pointer parks under the first tab cell, since this tab draws no green
                // highlight.
                setTarget(boxX + 31, tabY + 15, true);
                return;
            }
            case 1: {
                // Repeats the header, bars and stat boxes of tab 0 line for line, then shows the
                // four equipment slots below the divider instead of the attributes.
                painter.drawPanel(graphics, x, y, width, height, Game.panelStyle, 0);
                int innerW = width - (Game.marginX << 1) + 5;
                int innerH = height - Game.marginX - 20;
                int boxX = x + Game.marginX - 3;
                int boxY = y + Game.marginY + 2;
                graphics.setClip(x, boxY, width, height);
                graphics.setColor(Game.panelColor);
                graphics.fillRect(boxX, boxY, innerW, innerH);
                graphics.setColor(77, 70, 51);
                graphics.drawRect(boxX, boxY, innerW, innerH);
                int contentX = boxX + 2;
                int contentY = boxY + 2;
                Condition cond = labels[20].currentAction().currentFrame();
                cond.draw(graphics, images, contentX, contentY, contentX + cond.offsetX, contentY + cond.offsetY, cond.width, cond.height, null, null);
                int levelX = contentX + cond.width + 10;
                Hud.drawNumber(graphics, images, player.level, levelX, contentY + 2, 6, 0, greenDigits, anchor);
                int labelX = levelX + greenDigits[0].currentAction().currentFrame().width * 2 + 2;
                cond = labels[21].currentAction().currentFrame();
                cond.draw(graphics, images, labelX, contentY, labelX + cond.offsetX, contentY + cond.offsetY, cond.width, cond.height, null, null);
                int statX = labelX + cond.width + 6;
                cond = labels[22].currentAction().currentFrame();
                cond.draw(graphics, images, statX, contentY, statX + cond.offsetX, contentY + cond.offsetY, cond.width, cond.height, null, null);
                int barX = statX + cond.width + 6;
                cond = markers[8].currentAction().currentFrame();
                cond.draw(graphics, images, barX, contentY + 2, barX + cond.offsetX, contentY + 2 + cond.offsetY, cond.width, cond.height, null, null);
                cond = markers[9].currentAction().currentFrame();
                cond.draw(graphics, images, barX + 1, contentY + 3, barX + 1 + cond.offsetX, contentY + 3 + cond.offsetY,
                        player.exp * cond.width / player.expToNext, cond.height, null, null);
                int portraitY = contentY + cond.height + 6;
                painter.drawPanel(graphics, contentX, portraitY + 3, 60, 65, Game.panelStyle, 1);
                cond = markers[28].currentAction().currentFrame();
                cond.draw(graphics, images, contentX + 4, portraitY + 3 + 4, contentX + 4 + cond.offsetX, portraitY + 3 + 4 + cond.offsetY, cond.width, cond.height, null, null);
                int statY = portraitY + 5;
                painter.drawDivider(graphics, statX - 5, portraitY, width / 2);
                cond = labels[36].currentAction().currentFrame();
                cond.draw(graphics, images, statX - 5, statY, statX - 5 + cond.offsetX, statY + cond.offsetY, cond.width, cond.height, null, null);
                int hpY = statY + cond.height + 1;
                int hpOffset = 0;
                shownMaxHp = player.baseMaxHp + player.bonusMaxHp() + player.buffs.maxHp;
                if (shownMaxHp > 9999) {
                    shownMaxHp = 9999;
                }
                if (player.hp < 10) {
                    hpOffset += 12;
                } else if (player.hp >= 10 && player.hp < 100) {
                    hpOffset += 6;
                }
                int hpValue = player.hp;
                if (player.hp > 9999) {
                    hpValue = 9999;
                }
                Hud.drawNumber(graphics, images, hpValue, statX + hpOffset - 6, hpY, 6, 0, whiteDigits, Graphics.TOP | Graphics.LEFT);
                Hud.drawNumber(graphics, images, shownMaxHp, statX + 22, hpY, 6, 0, whiteDigits, Graphics.TOP | Graphics.LEFT);
                cond = whiteDigits[11].currentAction().currentFrame();
                cond.draw(graphics, images, statX + 16, hpY, statX + 16 + cond.offsetX, hpY + cond.offsetY, cond.width, cond.height, null, null);
                int hpBarY = hpY + cond.height + 1;
                cond = markers[11].currentAction().currentFrame();
                cond.draw(graphics, images, statX - 5, hpBarY + 1, statX - 5 + cond.offsetX, hpBarY + 1 + cond.offsetY,
                        player.hp * cond.width / shownMaxHp, cond.height, null, null);
                cond = markers[10].currentAction().currentFrame();
                cond.draw(graphics, images, statX - 6, hpBarY, statX - 6 + cond.offsetX, hpBarY + cond.offsetY, cond.width, cond.height, null, null);
                int enLabelY = hpBarY + 8;
                cond = labels[39].currentAction().currentFrame();
                cond.draw(graphics, images, statX - 5, enLabelY, statX - 5 + cond.offsetX, enLabelY + cond.offsetY, cond.width, cond.height, null, null);
                int enY = enLabelY + cond.height + 1;
                shownMaxEn = (player.baseMaxEn + player.bonusMaxEn() + player.buffs.maxEn) / 100;
                int enValue = player.energy / 100;
                int enOffset = 0;
                if (enValue < 10) {
                    enOffset += 12;
                } else if (enValue >= 10 && enValue < 100) {
                    enOffset += 6;
                }
                if (shownMaxEn > 999) {
                    shownMaxEn = 999;
                }
                Hud.drawNumber(graphics, images, enValue, statX + enOffset - 6, enY, 6, 0, whiteDigits, Graphics.TOP | Graphics.LEFT);
                Hud.drawNumber(graphics, images, shownMaxEn, statX + 18, enY, 6, 0, whiteDigits, Graphics.TOP | Graphics.LEFT);
                cond = whiteDigits[11].currentAction().currentFrame();
                cond.draw(graphics, images, statX + 12, enY, statX + 12 + cond.offsetX, enY + cond.offsetY, cond.width, cond.height, null, null);
                int enBarY = enY + cond.height + 1;
                cond = markers[12].currentAction().currentFrame();
                cond.draw(graphics, images, statX - 5, enBarY + 1, statX - 5 + cond.offsetX, enBarY + 1 + cond.offsetY,
                        player.energy * cond.width / player.maxEn(), cond.height, null, null);
                cond = markers[10].currentAction().currentFrame();
                cond.draw(graphics, images, statX - 6, enBarY, statX - 6 + cond.offsetX, enBarY + cond.offsetY, cond.width, cond.height, null, null);
                int boxColX = statX + cond.width + 5;
                for (int row = 0; row < 4; row++) {
                    graphics.setClip(boxColX, statY, 50, 80);
                    graphics.setColor(113, 101, 59);
                    graphics.fillRect(boxColX, statY + row * 16, 44, 15);
                    graphics.setColor(145, 144, 88);
                    graphics.drawRect(boxColX + 1, statY + 1 + row * 16, 41, 12);
                    if (row == 0) {
                        cond = labels[29].currentAction().currentFrame();
                        cond.draw(graphics, images, boxColX + 3, statY + row * 16, boxColX + 3 + cond.offsetX, statY + row * 16 + cond.offsetY, cond.width, cond.height, null, null);
                        int attack;
                        if ((attack = player.baseAttack + player.bonusAttack() + player.buffs.attack) > 9999) {
                            attack = 9999;
                        }
                        Hud.drawNumber(graphics, images, attack, boxColX + 19, statY + 2 + row * 16, 6, 0, whiteDigits, Graphics.TOP | Graphics.LEFT);
                    } else if (row == 1) {
                        cond = labels[30].currentAction().currentFrame();
                        cond.draw(graphics, images, boxColX + 3, statY + row * 16, boxColX + 3 + cond.offsetX, statY + row * 16 + cond.offsetY, cond.width, cond.height, null, null);
                        int defense;
                        if ((defense = player.baseDefense + player.bonusDefense() + player.buffs.defense) > 9999) {
                            defense = 9999;
                        }
                        Hud.drawNumber(graphics, images, defense, boxColX + 19, statY + 2 + row * 16, 6, 0, whiteDigits, Graphics.TOP | Graphics.LEFT);
                    } else if (row == 2) {
                        cond = labels[31].currentAction().currentFrame();
                        cond.draw(graphics, images, boxColX + 3, statY + row * 16, boxColX + 3 + cond.offsetX, statY + row * 16 + cond.offsetY, cond.width, cond.height, null, null);
                        int parry = player.baseParry + player.bonusParry() + player.buffs.parry;
                        switch (player.talentParry) {
                            case 1:
                                parry += 3;
                                break;
                            case 2:
                                parry += 6;
                                break;
                            case 3:
                                parry += 10;
                                break;
                            default:
                                break;
                        }
                        if (parry > 99) {
                            parry = 99;
                        }
                        Hud.drawNumber(graphics, images, parry, boxColX + 19, statY + 2 + row * 16, 6, 0, whiteDigits, Graphics.TOP | Graphics.LEFT);
                        cond = whiteDigits[10].currentAction().currentFrame();
                        cond.draw(graphics, images, boxColX + 3 + 19 + 12, statY + 2 + row * 16, boxColX + 3 + 19 + 12 + cond.offsetX,
                                statY + 2 + row * 16 + cond.offsetY, cond.width, cond.height, null, null);
                    } else if (row == 3) {
                        cond = labels[32].currentAction().currentFrame();
                        cond.draw(graphics, images, boxColX + 3, statY + row * 16, boxColX + 3 + cond.offsetX, statY + row * 16 + cond.offsetY, cond.width, cond.height, null, null);
                        int dodge = player.baseDodge + player.bonusDodge() + player.buffs.dodge;
                        switch (player.talentDodge) {
                            case 1:
                                dodge += 3;
                                break;
                            case 2:
                                dodge += 6;
                                break;
                            case 3:
                                dodge += 10;
                                break;
                            default:
                                break;
                        }
                        if (dodge > 99) {
                            dodge = 99;
                        }
                        Hud.drawNumber(graphics, images, dodge, boxColX + 19, statY + 2 + row * 16, 6, 0, whiteDigits, Graphics.TOP | Graphics.LEFT);
                        cond = whiteDigits[10].currentAction().currentFrame();
                        cond.draw(graphics, images, boxColX + 3 + 19 + 12, statY + 2 + row * 16, boxColX + 3 + 19 + 12 + cond.offsetX,
                                statY + 2 + row * 16 + cond.offsetY, cond.width, cond.height, null, null);
                    }
                }
                int dividerY = statY + 65;
                painter.drawDivider(graphics, boxX, dividerY, width - (boxX - x) * 2);
                // Slot order matches equipRow 0-3, the icons markers[1 + slot] and the Item.slot
                // values 1-4 that the equip handler checks.
                Item[] equipment = {player.weapon, player.armor, player.shoes, player.ring};
                graphics.setClip(x, boxY, innerW, innerH);
                graphics.setColor(77, 70, 51);
                graphics.drawRect(boxX + 15, dividerY + 4, 30, 83);
                graphics.drawRect(boxX + 57, dividerY + 4, 80, 83);
                for (int slot = 0; slot < 4; slot++) {
                    graphics.setClip(x, boxY, innerW, innerH);
                    graphics.setColor(78, 33, 2);
                    graphics.fillRect(boxX + 18, dividerY + 6 + slot * 20, 25, 18);
                    graphics.fillRect(boxX + 60, dividerY + 6 + slot * 20, 74, 18);
                    graphics.setColor(52, 24, 3);
                    graphics.drawRect(boxX + 18, dividerY + 6 + slot * 20, 25, 18);
                    graphics.drawRect(boxX + 60, dividerY + 6 + slot * 20, 74, 18);
                    // The highlight spans only the name column, 20 px per row.
                    if (slot == equipRow) {
                        drawGreenButton(graphics, x + 65, boxY + 90 + slot * 20, 80, 22, true, Graphics.TOP | Graphics.LEFT);
                    }
                    cond = markers[1 + slot].currentAction().currentFrame();
                    cond.draw(graphics, images, boxX + 17 + (25 - cond.width) / 2, dividerY + 9 + slot * 20,
                            boxX + 17 + (25 - cond.width) / 2 + cond.offsetX, dividerY + 9 + slot * 20 + cond.offsetY, cond.width, cond.height,
                            null, null);
                    graphics.setClip(x, boxY, innerW, innerH);
                    graphics.setColor(255, 255, 255);
                    if (equipment[slot] != null) {
                        // Empty slots show just the icon and their box, with no name.
                        Hud.drawText(graphics, 0, equipment[slot].name, x + 72 + 33, boxY + 91 + slot * 20, Graphics.TOP | Graphics.HCENTER);
                    }
                    if (player.suit != null) {
                        String suitName = player.suit.name;
                        // Maps the suit name to one of the four suit icons by exact string match.
                        // Any other name falls back to index 0.
                        int suitIndex = 0;
                        if (suitName.equals("\u5e7b\u5f71\u5957\u88c5")) {
                            suitIndex = 0;
                        } else if (suitName.equals("\u79d8\u94f6\u5957\u88c5")) {
                            suitIndex = 1;
                        } else if (suitName.equals("\u6597\u58eb\u5957\u88c5")) {
                            suitIndex = 2;
                        } else if (suitName.equals("\u541b\u738b\u5957\u88c5")) {
                            suitIndex = 3;
                        }
                        Condition suitIcon = markers[30 + suitIndex].currentAction().currentFrame();
                        // The suit entry (equipRow 4) gets one tall highlight, 84 px, drawn at the
                        // first row so it covers all four suit icons.
                        if (slot == 0 && equipRow == 4) {
                            drawGreenButton(graphics, x + width - suitIcon.width - 10 - 2, dividerY + 8 - 2, suitIcon.width + 4, 84, true, Graphics.TOP | Graphics.LEFT);
                        }
                        // The suit icon is repeated on all four rows, one per slot.
                        suitIcon.draw(graphics, images, x + width - suitIcon.width - 10, dividerY + 8 + slot * 20, x + width - suitIcon.width - 10 + suitIcon.offsetX,
                                dividerY + 8 + slot * 20 + suitIcon.offsetY, suitIcon.width, suitIcon.height, null, null);
                    }
                }
                graphics.setClip(x, boxY, width, height);
                int tabY = boxY + 174;
                graphics.setColor(168, 129, 72);
                graphics.fillRect(boxX, tabY, 108, 15);
                graphics.setColor(77, 70, 51);
                graphics.drawRect(boxX, tabY, 108, 15);
                graphics.drawLine(boxX + 36, tabY, boxX + 36, tabY + 15);
                graphics.drawLine(boxX + 72, tabY, boxX + 72, tabY + 15);
                graphics.setColor(168, 129, 72);
                // Erasing the top border of the middle cell marks the equipment tab as active.
                graphics.drawLine(boxX + 36 + 1, tabY, boxX + 72 - 1, tabY);
                cond = labels[23].currentAction().currentFrame();
                cond.draw(graphics, images, contentX + 2, tabY + 1, contentX + 2 + cond.offsetX, tabY + 1 + cond.offsetY, cond.width, cond.height, null, null);
                cond = labels[27].currentAction().currentFrame();
                cond.draw(graphics, images, contentX + 2 + 36, tabY + 1, contentX + 2 + 36 + cond.offsetX, tabY + 1 + cond.offsetY, cond.width, cond.height, null, null);
                cond = labels[25].currentAction().currentFrame();
                cond.draw(graphics, images, contentX + 2 + 72, tabY + 1, contentX + 2 + 72 + cond.offsetX, tabY + 1 + cond.offsetY, cond.width, cond.height, null, null);
                // The suit detail covers the whole page with a panel and the scrolling detail
                // text.
                if (showingDetail) {
                    painter.drawPanel(graphics, x, boxY, width, height, Game.panelStyle, 0);
                    if (detailLines != null) {
                        drawTextPanel(graphics, detailLines, x + 15, boxY + 10, width - 30, height - 20, true);
                        return;
                    }
                }
                break;
            }
            // Skill tab: a scrolling list of skill names above a description box, with the scroll
            // bar at the right edge.
            case 2: {
                painter.drawPanel(graphics, x, y, width, height, Game.panelStyle, 0);
                int innerW = width - (Game.marginX << 1) + 5;
                int innerH = height - Game.marginX - 20;
                int boxX = x + Game.marginX - 3;
                int boxY = y + Game.marginY + 2;
                graphics.setClip(x, boxY, width, height);
                graphics.setColor(Game.listColor);
                graphics.fillRect(boxX, boxY, innerW, innerH);
                graphics.setColor(77, 70, 51);
                graphics.drawRect(boxX, boxY, innerW, innerH);
                graphics.setColor(Game.panelColor);
                graphics.fillRect(boxX, boxY + 112, innerW, innerH - 112);
                graphics.setColor(77, 70, 51);
                graphics.drawRect(boxX, boxY + 112, innerW, innerH - 112);
                // Set during paint and read by the skill key handler. Five rows give 108 / 6 = 18
                // px per row, starting half a row below the box top.
                visibleRows = 5;
                int rowH = 108 / (visibleRows + 1);
                int rowY = boxY + rowH / 2;
                int first = scrollSkill;
                // The highlight is placed from cursorSkill, the row within the window, not from
                // skillIndex.
                drawGreenButton(graphics, boxX + 10, rowY - 1 + cursorSkill * rowH, innerW - 25, rowH + 2, true, Graphics.TOP | Graphics.LEFT);
                // Draws only the window from scrollSkill, at most visibleRows names, and stops
                // early at skillCount.
                for (int i = first; i < skillCount && i < first + visibleRows; i++) {
                    graphics.setClip(x, boxY, width, height);
                    graphics.setColor(255, 255, 255);
                    Hud.drawText(graphics, 0, skillTable[i][0], x + width / 2, rowY, Graphics.TOP | Graphics.HCENTER);
                    rowY += rowH;
                }
                graphics.setClip(x, boxY + 121, width, 55);
                graphics.setColor(255, 255, 255);
                drawTextPanel(graphics, textLines, boxX + 10, boxY + 121, width, 50, true);
                int scrollTop = boxY + Game.marginY + 1;
                int contentX = boxX + 2;
                graphics.setClip(x, boxY, width, height);
                int tabY = boxY + 174;
                graphics.setColor(168, 129, 72);
                graphics.fillRect(boxX, tabY, 108, 15);
                graphics.setColor(77, 70, 51);
                graphics.drawRect(boxX, tabY, 108, 15);
                graphics.drawLine(boxX + 36, tabY, boxX + 36, tabY + 15);
                graphics.drawLine(boxX + 72, tabY, boxX + 72, tabY + 15);
                graphics.setColor(168, 129, 72);
                // Erasing the top border of the third cell marks the skills tab as active.
                graphics.drawLine(boxX + 72 + 1, tabY, boxX + 108 - 1, tabY);
                Condition cond = labels[23].currentAction().currentFrame();
                cond.draw(graphics, images, contentX + 2, tabY + 1, contentX + 2 + cond.offsetX, tabY + 1 + cond.offsetY, cond.width, cond.height, null, null);
                cond = labels[24].currentAction().currentFrame();
                cond.draw(graphics, images, contentX + 2 + 36, tabY + 1, contentX + 2 + 36 + cond.offsetX, tabY + 1 + cond.offsetY, cond.width, cond.height, null, null);
                cond = labels[28].currentAction().currentFrame();
                cond.draw(graphics, images, contentX + 2 + 72, tabY + 1, contentX + 2 + 72 + cond.offsetX, tabY + 1 + cond.offsetY, cond.width, cond.height, null, null);
                // The scroll bar appears only when skillCount exceeds the five visible rows.
                drawScrollBar(graphics, boxX + 156, scrollTop - 6, 8, 113, scrollSkill, skillCount, visibleRows);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Same evenly spaced layout as drawMainMenu, but with labels 8-12 and the highlight anchored
     * by the caller's flags. For this centered page those flags are HCENTER and VCENTER, so the
     * highlight is centered like the label.
     */
    private void drawSubMenu(Graphics graphics, Condition unused, int selected, int startX, int startY, int anchorFlags) {
        painter.drawPanel(graphics, startX, startY, width, height, Game.panelStyle, 0);
        int innerW = width - (Game.marginX << 1);
        int centerX = startX + Game.marginX + (innerW >> 1);
        int rowY = startY + Game.marginY;
        int rowH = (height - (Game.marginY << 1)) / (systemMenuCount + 1);

        for (int i = 0; i < systemMenuCount; i++) {
            rowY += rowH;
            Condition cond = labels[i + 8].currentAction().currentFrame();
            if (i == selected) {
                drawGreenButton(graphics, centerX, rowY, cond.width + 6, rowH + 1, true, anchorFlags);
            }

            cond.draw(graphics, images, centerX, rowY, centerX + cond.offsetX, rowY + cond.offsetY, cond.width, cond.height, null, null);
        }
    }

    /**
     * Draws three save slots 54 px apart. A filled slot shows its timestamp and a 40 by 40
     * thumbnail; an empty one shows placeholder text.
     */
    private void drawSaveSlots(Graphics graphics, int selected, int startX, int startY) {
        painter.drawPanel(graphics, startX, startY, width, height, Game.panelStyle, 0);
        int innerW = width - (Game.marginX << 1);
        int innerH = height - (Game.paddingY << 1);
        int slotX = startX + Game.marginX + 10;
        int slotY = startY + Game.paddingY + 10;

        for (int i = 0; i < 3; i++) {
            if (i == selected) {
                drawGreenButton(graphics, slotX - 3, slotY + i * 54 - 3, innerW - 20 + 6, innerH / 4 + 6, true, Graphics.TOP | Graphics.LEFT);
            }

            // The thumbnail frame is a square a quarter of the inner height on each side.
            painter.drawPanel(graphics, slotX, slotY + i * 54, innerH / 4, innerH / 4, Game.panelStyle, 1);
            if (Game.saveSlots[i] != null) {
                graphics.setColor(16777215);
                graphics.setClip(startX, startY, width, height);
                Display.drawText(graphics, 0, Game.saveSlots[i].timestamp, slotX + 55, slotY + 10 + i * 54, Graphics.TOP | Graphics.LEFT);
                // drawRGB reads 40 rows with a scan length of 40, so the thumbnail array must hold
                // at least 1600 pixels.
                graphics.drawRGB(Game.saveSlots[i].thumbnail, 0, 40, slotX + 3, slotY + i * 54 + 3, 40, 40, false);
            } else {
                graphics.setColor(16777215);
                graphics.setClip(startX, startY, width, height);
                Display.drawText(graphics, 0, "--/-- --:--", slotX + 55, slotY + 10 + i * 54, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Volume page: a title and four stepped bars filled green up to volumeLevel.
     */
    private void drawVolumePage(Graphics graphics, Condition unused, int startX, int startY) {
        painter.drawPanel(graphics, startX, startY, width, height, Game.panelStyle, 0);
        int left = startX + Game.marginX + 2;
        int top = startY + Game.paddingY + 5;
        Condition cond = labels[13].currentAction().currentFrame();
        cond.draw(graphics, images, left + cond.width / 2, top, left + cond.width / 2 + cond.offsetX, top + cond.offsetY, cond.width, cond.height, null, null);
        graphics.setClip(startX, startY, width, height);
        int barY = top + 20;

        // The four volume bars grow 6 px taller per step. A bar is filled when volumeLevel reaches
        // its index.
        for (int i = 1; i < 5; i++) {
            if (volumeLevel >= i) {
                graphics.setColor(0, 255, 0);
                // Bar i is 4 px wide and i * 6 px tall, bottom-aligned at barY + 24. For example,
                // bar 2 starts at barY + 12 and is 12 px tall.
                graphics.fillRect(left + i * 8, barY + 24 - i * 6, 4, i * 6);
                // setTarget is called for every filled bar, so the pointer ends under the highest
                // filled bar. At level 0 nothing is filled and the pointer keeps its previous
                // target.
                setTarget(left + i * 8, barY + 26, true);
            }

            graphics.setColor(0);
            graphics.drawRect(left + i * 8, barY + 24 - i * 6, 4, i * 6);
        }
    }

    /**
     * Help page: a title, a divider, and the wrapped help lines shifted up by helpScroll lines,
     * with a scroll bar.
     */
    private void drawHelpPage(Graphics graphics, Condition unused, int selected, int startX, int startY) {
        int left = startX + Game.marginX;
        int top = startY + Game.paddingY;
        int availW = width - (Game.marginX << 1);
        int availH = height - (Game.paddingY << 1);
        int lineH = lineHeight + 5;
        painter.drawPanel(graphics, startX, startY, width, height, Game.panelStyle, 0);
        Condition cond = labels[11].currentAction().currentFrame();
        cond.draw(graphics, images, left + availW / 2, top + cond.height / 2, left + availW / 2 + cond.offsetX, top + cond.height / 2 + cond.offsetY, cond.width, cond.height, null, null);
        painter.drawDivider(graphics, left, top + cond.height + 6, availW);
        // Passes 0 as the visible count, so the bar shows whenever there is at least one help line
        // and the thumb moves by line index.
        drawScrollBar(graphics, startX + width - 12, top + cond.height + 6, 8, availH - cond.height, selected, helpLines.length, 0);
        // Each line is 23 px (lineHeight + 5), so helpScroll 4 shifts the text up 92 px.
        int scroll = -helpScroll * lineH;
        int lineX = left + 8;
        int lineY = top + cond.height + 6 + 10;
        // Clipping from 35 px below the page top keeps scrolled lines off the title and divider.
        graphics.setClip(startX, startY + 35, width, height - 40);
        graphics.setColor(16777215);

        for (int i = 0; i < helpLines.length; i++) {
            int py;
            // Skips lines above the panel top or below the panel bottom, to avoid drawing text
            // that is clipped anyway.
            if ((py = lineY + i * lineH + scroll) > startY && py < startY + height) {
                Display.drawText(graphics, 0, helpLines[i], lineX, py, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Hides the pointer, since the help page has no selectable item.
        setTarget(startX, startY, false);
    }

    /**
     * Only records where the pointer should go and whether it is visible. update does the
     * movement, and the last call in a frame wins.
     */
    private void setTarget(int x, int y, boolean show) {
        targetX = x;
        targetY = y;
        showPointer = show;
    }

    /**
     * Replaces any current tip and restarts its 800 ms display time.
     */
    private void showMessage(String text) {
        message = text;
        messageTimer.reset();
        messageTimer.start();
    }

    /**
     * Shows a tip and opens a dialog centered on the screen, used for the unsaved attribute points
     * question.
     */
    private void showConfirm(String label, Condition[] buttons) {
        showMessage(label);
        openDialog(buttons, display.centerX, display.centerY, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * The anchor bits are stored in dialogAnchor and read by drawDialogButtons. A new dialog always
     * opens with its first button selected.
     */
    private void openDialog(Condition[] buttons, int x, int y, int anchor) {
        dialogIndex = 0;
        dialogCount = buttons.length;
        dialogButtons = buttons;
        dialogX = x;
        dialogY = y;
        dialogAnchor = anchor;
        dialogOpen = true;
    }

    /**
     * Returns the dialog anchor to TOP|LEFT. Clearing dialogOpen hands keys back to the page
     * handler.
     */
    private void closeDialog() {
        dialogIndex = 0;
        dialogButtons = null;
        dialogX = 0;
        dialogY = 0;
        dialogAnchor = Graphics.TOP | Graphics.LEFT;
        dialogOpen = false;
    }

    /**
     * Switches page. It stores the mode, sets that page's size and first detail text, runs any
     * page-entry script, then anchors the page. If any step throws, the exception is printed and
     * the remaining steps, including the anchor update, are skipped, while mode has already
     * changed.
     */
    public final void setMode(int newMode) {
        try {
            mode = newMode;
            switch (mode) {
                case 0:
                    // Snapshots attributes and free points so points spent on this page can be
                    // undone with restoreStats.
                    savedStrength = player.strength;
                    savedEngineering = player.engineering;
                    savedConstitution = player.constitution;
                    savedWillpower = player.willpower;
                    savedPoints = player.freePoints;
                    width = 176;
                    height = 204;
                    // Skill rows shown: 6 once tier 2 is unlocked, 5 for tier 1, otherwise the
                    // first 4 table rows.
                    if (player.unlockedSkillTier2()) {
                        skillCount = 6;
                    } else if (player.unlockedSkillTier1()) {
                        skillCount = 5;
                    } else {
                        skillCount = 4;
                    }
                    showSkillDetail(skillIndex);
                    navigator.runScript(Game.menuScripts[0], null);
                    break;
                case 1:
                    width = 176;
                    height = 204;
                    // Opening the inventory resets all three lists to their first item.
                    listTab = 0;
                    selectedA = 0;
                    selectedB = 0;
                    selectedC = 0;
                    scrollA = 0;
                    scrollB = 0;
                    scrollC = 0;
                    cursorA = 0;
                    cursorB = 0;
                    cursorC = 0;
                    showItemDetail(selectedA);
                    break;
                case 2:
                    // The system menu is as wide as its first label plus 25 px.
                    width = labels[8].currentAction().currentFrame().width + 25;
                    height = 120;
                    break;
                case 3:
                    width = 176;
                    height = 204;
                    buildSlotDetail(talentSlot);
                    navigator.runScript(Game.menuScripts[1], null);
                    break;
                case 4:
                    // Entering the forge always starts at the name list, not the materials view.
                    craftConfirm = false;
                    width = 176;
                    height = 204;
                    showForgeDetail(recipeIndex);
                    break;
                case 5:
                    width = 176;
                    height = 204;
                    showPrayerDetail(tierIndex);
                    break;
                case 6:
                    width = 176;
                    height = 204;
                    break;
                case 7:
                    width = 176;
                    height = 204;
                    break;
                case 8:
                    // Returning to the main menu also ends any shop session or prompt.
                    tradeVisible = false;
                    messageOpen = false;
                    width = 45;
                    height = 180;
                    break;
                case 9:
                    width = 70;
                    height = 95;
                    if (!Music.isMuted() && Music.getVolume() != 0) {
                        // Converts the music volume to a step: volume 75 gives step 3. A muted
                        // player or a volume of 0 gives step 0.
                        volumeLevel = Music.getVolume() / 25;
                        break;
                    }
                    volumeLevel = 0;
                    break;
                case 10:
                    width = 176;
                    height = 204;
                    break;
                case 11:
                    width = 176;
                    height = 204;
                    // Modes 11 and 12 are the buy and sell lists of a shop session; the first
                    // item's text is shown on entry.
                    showItemDetail(selectedA);
                    break;
                case 12:
                    width = 176;
                    height = 204;
                    showItemDetail(selectedA);
                    break;
                default:
                    break;
            }

            // The main menu starts anchored at its top-left with panY at the screen bottom, fully
            // off screen, and update slides it up. Every other page is centered on the screen.
            if (mode == 8) {
                panX = 0;
                panY = display.screenHeight;
                panAnchor = Graphics.TOP | Graphics.LEFT;
                return;
            }
            panX = display.screenWidth >> 1;
            panY = display.screenHeight >> 1;
            panAnchor = Graphics.HCENTER | Graphics.VCENTER;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the skill, talent and prayer text tables, splitting each entry on '/'. An exception
     * stops loading, so a later table can stay null.
     */
    private void loadStringTables() {
        try {
            skillTable = new String[TextTable.count("/str/skill.str")][];
            for (int i = 0; i < skillTable.length; i++) {
                String s = TextTable.readEntry("/str/skill.str", i);
                skillTable[i] = MathUtil.split(s, "/");
            }

            talentTable = new String[TextTable.count("/str/talent.str")][];
            for (int i = 0; i < talentTable.length; i++) {
                String s = TextTable.readEntry("/str/talent.str", i);
                talentTable[i] = MathUtil.split(s, "/");
            }

            prayerTable = new String[TextTable.count("/str/prayer.str")][];
            for (int i = 0; i < prayerTable.length; i++) {
                String s = TextTable.readEntry("/str/prayer.str", i);
                prayerTable[i] = MathUtil.split(s, "/");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the talent text for a tree position into textLines and resets the text scroll. It
     * returns "OK" when text was built and "NULL" when the talent level is outside 0-3.
     */
    private String buildSlotDetail(int slotIndex) {
        textScroll = 0;
        scrollPending = true;
        int level = 0;
        // An empty special slot shows the last talent row, the empty-slot description, at level 0.
        if (slots[slotIndex] == -1) {
            String[] talentLines = new String[talentTable[0].length];
            System.arraycopy(talentTable[talentTable.length - 1], 0, talentLines, 0, talentLines.length);
            talentLines[0] = talentLines[0] + " \u7b49\u7ea7: " + 0 + "/3\n";
            talentLines[1] = "\u5148\u51b3\u6761\u4ef6: " + talentLines[1] + "\n";
            textBox = new TextPager(talentLines[0] + talentLines[1], 156, 3200, 5, Display.font);
            textLines = textBox.lines(1);
            return "OK";
        }

        String[] talentLines = new String[talentTable[slots[slotIndex]].length];
        System.arraycopy(talentTable[slots[slotIndex]], 0, talentLines, 0, talentLines.length);
        // Talent ids 0-8 map to the player's parry, dodge, valor, counter, reckless, armor break,
        // blink, combo and revenge levels.
        switch (slots[slotIndex]) {
            case 0:
                level = player.talentParry;
                break;
            case 1:
                level = player.talentDodge;
                break;
            case 2:
                level = player.talentValor;
                break;
            case 3:
                level = player.talentCounter;
                break;
            case 4:
                level = player.talentReckless;
                break;
            case 5:
                level = player.talentArmorBreak;
                break;
            case 6:
                level = player.talentBlink;
                break;
            case 7:
                level = player.talentCombo;
                break;
            case 8:
                level = player.talentRevenge;
                break;
            default:
                break;
        }

        talentLines[0] = talentLines[0] + " \u7b49\u7ea7: " + level + "/3\n";
        talentLines[1] = "\u5148\u51b3\u6761\u4ef6: " + talentLines[1] + "\n";
        // nextLevel is level + 2 and picks which columns appear. Level 0 shows the prerequisite
        // and the level 1 text. Level 1 shows column 2 as current and column 3 as next, level 2
        // shows columns 3 and 4, and level 3 shows column 4 as the maximum.
        int nextLevel = level + 2;
        if (slots[slotIndex] != -1) {
            if (nextLevel == 2) {
                talentLines[2] = "\u7b49\u7ea71: " + talentLines[2] + "\n";
                textBox = new TextPager(talentLines[0] + talentLines[1] + talentLines[2], 156, 3200, 5, Display.font);
                textLines = textBox.lines(1);
                return "OK";
            }
            if (nextLevel == 3) {
                talentLines[2] = "\u7b49\u7ea7" + level + ": " + talentLines[2] + "\n";
                talentLines[3] = "\u4e0b\u4e00\u7ea7: " + talentLines[3] + "\n";
                textBox = new TextPager(talentLines[0] + talentLines[2] + talentLines[3], 156, 3200, 5, Display.font);
                textLines = textBox.lines(1);
                return "OK";
            }
            if (nextLevel == 4) {
                talentLines[3] = "\u7b49\u7ea7 " + level + ":" + talentLines[3] + "\n";
                talentLines[4] = "\u4e0b\u4e00\u7ea7: " + talentLines[4] + "\n";
                textBox = new TextPager(talentLines[0] + talentLines[3] + talentLines[4], 156, 3200, 5, Display.font);
                textLines = textBox.lines(1);
                return "OK";
            }
            if (nextLevel == 5) {
                talentLines[4] = "\u7b49\u7ea7\u6ee1: " + talentLines[4] + "\n";
                textBox = new TextPager(talentLines[0] + talentLines[4], 156, 3200, 5, Display.font);
                textLines = textBox.lines(1);
                return "OK";
            }
        }
        return "NULL";
    }

    /**
     * Wraps a skill's name and description at 140 px for the skill tab's text box.
     */
    private void showSkillDetail(int skillIndex) {
        textScroll = 0;
        scrollPending = true;
        textBox = new TextPager(skillTable[skillIndex][0] + "\n" + skillTable[skillIndex][1], 140, 3200, 5,
                Display.font);
        textLines = textBox.lines(1);
    }

    /**
     * Prayer text is its title, a status suffix, then its description. Only entry 0 gets the
     * active suffix, and only while the enhancement is running.
     */
    private void showPrayerDetail(int prayerIndex) {
        textScroll = 0;
        scrollPending = true;
        String suffix;
        if (prayerIndex == 0 && RolePlayingCanvas.isEnhanceActive()) {
            suffix = "(\u5df2\u5f00\u542f) \n";
        } else {
            suffix = "   \n";
        }

        textBox = new TextPager(prayerTable[prayerIndex][0] + suffix + prayerTable[prayerIndex][1], 140, 3200, 5,
                Display.font);
        textLines = textBox.lines(1);
    }

    /**
     * Rebuilds the lower text for an item in the current list and, as a second step, the detail
     * text for the selected equipment row. Both run on every call, whatever page is showing.
     */
    private void showItemDetail(int index) {
        int tab = 0;
        if (listTab == 1) {
            tab = 1;
        } else if (listTab == 2) {
            tab = 2;
        }

        // In equip mode the text always comes from list 2, whatever listTab holds.
        if (equipMode) {
            tab = 2;
        }

        textScroll = 0;
        scrollPending = true;
        Inventory bag;
        // With an empty list the previous textLines stay as they were.
        if ((bag = mode == 11 ? shopBag : itemBag).getList(tab).size() > 0) {
            Item item = (Item) bag.getList(tab).elementAt(index);
            textBox = new TextPager(" " + item.name + ":" + item.description, 140, 3200, 5, Display.font);
            textLines = textBox.lines(1);
        }

        // equipRow 0-3 describes the equipped item in that slot, and 4 describes the suit.
        switch (equipRow) {
            case 0:
                showEquipmentInfo(player.weapon);
                return;
            case 1:
                showEquipmentInfo(player.armor);
                return;
            case 2:
                showEquipmentInfo(player.shoes);
                return;
            case 3:
                showEquipmentInfo(player.ring);
                return;
            // Suit detail: if the player has no suit, the last pager built above is reused for
            // detailLines.
            case 4: {
                textScroll = 0;
                scrollPending = true;
                Item suit;
                if ((suit = player.suit) != null) {
                    textBox = new TextPager("\n\u5957\u88c5\u540d\u79f0\uff1a" + suit.name
                            + "\n\u5957\u88c5\u6548\u679c\uff1a" + suit.description, 140, 3200, 5, Display.font);
                }

                detailLines = textBox.lines(1);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Forge entries describe the result item built from its name alone, using that Item's
     * description.
     */
    private void showForgeDetail(int recipeIndex) {
        // Forge entries are built from the names in recipeNames by index, so recipeIndex must stay
        // within 0-8.
        Item item = new Item(recipeNames[recipeIndex]);
        textBox = new TextPager(item.name + ":" + item.description, 140, 3200, 5, Display.font);
        textLines = textBox.lines(1);
        textScroll = 0;
        scrollPending = true;
    }

    /**
     * Materials view: one line per required material, as its name, "X" and the count. Two
     * materials give two lines.
     */
    private void showRecipeDetail(int recipeIndex) {
        textScroll = 0;
        scrollPending = true;
        Vector materials = Game.recipes[recipeIndex].materials;
        String text = "";

        for (int i = 0; i < materials.size(); i++) {
            text = text + ((Item) materials.elementAt(i)).name + "X"
                    + ((Item) materials.elementAt(i)).count + "\n";
        }

        textBox = new TextPager(text, 140, 3200, 5, Display.font);
        textLines = textBox.lines(1);
    }

    /**
     * Text for an equipped slot item, with the suit name and effect appended while a suit is worn.
     * slotInfo is dereferenced, so it must not be null.
     */
    private void showEquipmentInfo(Item slotInfo) {
        textScroll = 0;
        scrollPending = true;
        Item setInfo;
        if ((setInfo = player.suit) != null) {
            textBox = new TextPager(" " + slotInfo.name + ":" + slotInfo.description
                    + "\n\u5957\u88c5\u540d\u79f0\uff1a" + setInfo.name + "\n\u5957\u88c5\u6548\u679c\uff1a"
                    + setInfo.description, 140, 3200, 5, Display.font);
        } else {
            textBox = new TextPager(" " + slotInfo.name + ":" + slotInfo.description, 140, 3200, 5, Display.font);
        }

        detailLines = textBox.lines(1);
    }

    /**
     * Key codes used here: 1 is fire, 2 is up, 4 is down, 8 is left, 16 is right, 131072 (left
     * soft key) also confirms and 262144 (right soft key) is back. Open dialogs take keys first, then the page.
     */
    public final void onKeyPressed(int key) {
        // Shop session first: the choice list, then the item list of the current tab.
        if (tradeVisible) {
            if (purchaseOpen) {
                switch (key) {
                    case 1:
                    case 131072:
                        // Option 0 opens the shop stock (mode 11), and option 1 opens the player's
                        // bag for selling (mode 12).
                        switch (optionIndex) {
                            case 0:
                                purchaseOpen = false;
                                setMode(11);
                                return;
                            case 1:
                                purchaseOpen = false;
                                setMode(12);
                                break;
                            default:
                                break;
                        }
                        return;
                    case 2:
                        // Adding options.length before the modulo keeps the index non-negative:
                        // with two options, (0 + 2 - 1) % 2 = 1.
                        optionIndex = (optionIndex + options.length - 1) % options.length;
                        return;
                    case 4:
                        optionIndex = (optionIndex + 1) % options.length;
                        return;
                    // Back from the choice list ends the shop session.
                    case 262144:
                        tradeVisible = false;
                        break;
                    default:
                        break;
                }
                return;
            }

            Inventory inv = mode == 11 ? shopBag : itemBag;
            switch (listTab) {
                case 0:
                    if (dialogOpen) {
                        switch (key) {
                            case 1:
                            case 131072:
                                // Only button 0 acts. Buying needs price ≤ gold, deducts the price
                                // and adds the item to the player's bag. Selling refuses price -1;
                                // otherwise it takes one from the stack and adds sellPrice to
                                // gold.
                                if (dialogIndex == 0) {
                                    Item item = (Item) inv.getList(0).elementAt(selectedA);
                                    if (mode == 11) {
                                        if (item.price <= player.gold) {
                                            player.setGold(player.gold - item.price);
                                            itemBag.add(item);
                                        } else {
                                            showMessage("\u4f60\u7684\u94b1\u4e0d\u591f\u4e86");
                                        }
                                    } else if (item.price == -1) {
                                        showMessage("\u8be5\u7269\u54c1\u65e0\u6cd5\u51fa\u552e");
                                    } else {
                                        if (item.count > 1) {
                                            item.count--;
                                        } else {
                                            inv.remove(item, 1);
                                            // If the sold item was the last row, the selection
                                            // moves to the new last row. For example, three items
                                            // with row 2 selected leave two items: selectedA 1,
                                            // scrollA max(2 - 3, 0) = 0, cursorA 1.
                                            if (selectedA > inv.getList(0).size() - 1) {
                                                selectedA = inv.getList(0).size() - 1;
                                                if (selectedA < 0) {
                                                    selectedA = 0;
                                                }
                                                listSize = selectedA + 1;
                                                scrollA = Math.max(listSize - visibleRows, 0);
                                                cursorA = Math.min(visibleRows - 1, selectedA);
                                            }
                                        }
                                        player.setGold(player.gold + item.sellPrice());
                                        showItemDetail(selectedA);
                                    }
                                }
                                closeDialog();
                                return;
                            case 2:
                                // Dialog buttons wrap in both directions.
                                dialogIndex = dialogIndex == 0 ? dialogCount - 1 : dialogIndex - 1;
                                return;
                            case 4:
                                dialogIndex = dialogIndex == dialogCount - 1 ? 0 : dialogIndex + 1;
                                return;
                            // Left and right do nothing while a dialog is open.
                            case 8:
                                return;
                            case 16:
                                return;
                            case 262144:
                                closeDialog();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    switch (key) {
                        case 1:
                        case 131072:
                            if (listSize > 0) {
                                // The buy or sell dialog opens at the pointer, anchored right and
                                // centered, so it sits to the left of the highlighted row.
                                openDialog(new Condition[]{labels[15].currentAction().currentFrame(), labels[62].currentAction().currentFrame()}, targetX, targetY, Graphics.RIGHT | Graphics.VCENTER);
                            }
                            return;
                        case 2:
                            if (listSize > 0) {
                                // Up moves both the selection and the window cursor. If the cursor
                                // leaves the top, the window scrolls instead, and above row 0 it
                                // wraps to the end. With five items, three visible rows and row 0
                                // selected, up gives selectedA 4, scrollA 2, cursorA 2.
                                selectedA--;
                                cursorA--;
                                if (cursorA < 0) {
                                    cursorA = 0;
                                    scrollA--;
                                }
                                if (selectedA < 0) {
                                    selectedA = listSize - 1;
                                    scrollA = Math.max(listSize - visibleRows, 0);
                                    cursorA = Math.min(visibleRows - 1, selectedA);
                                }
                                showItemDetail(selectedA);
                            }
                            return;
                        case 4:
                            if (listSize > 0) {
                                // Down mirrors up. With rows 0-2 visible and row 2 selected it
                                // gives selectedA 3, cursorA 2, scrollA 1, and past the last row
                                // it returns to the top.
                                selectedA++;
                                cursorA++;
                                if (cursorA > visibleRows - 1) {
                                    cursorA = visibleRows - 1;
                                    scrollA++;
                                }
                                if (selectedA > listSize - 1) {
                                    selectedA = 0;
                                    cursorA = 0;
                                    scrollA = 0;
                                }
                                showItemDetail(selectedA);
                            }
                            return;
                        // Right cycles the tabs 0, 1, 2, 0 and left goes the other way. Each tab
                        // keeps its own selection.
                        case 8:
                            listTab = 2;
                            showItemDetail(selectedC);
                            return;
                        case 16:
                            listTab = 1;
                            showItemDetail(selectedB);
                            return;
                        case 262144:
                            // Back returns to the buy or sell choice, with the current option
                            // preselected.
                            openShop(shopBag, optionIndex == 0);
                            break;
                        default:
                            break;
                    }
                    return;
                case 1:
                    if (dialogOpen) {
                        switch (key) {
                            case 1:
                            case 131072:
                                if (dialogIndex == 0) {
                                    Item item = (Item) inv.getList(1).elementAt(selectedB);
                                    if (mode == 11) {
                                        if (item.price <= player.gold) {
                                            player.setGold(player.gold - item.price);
                                            itemBag.add(item);
                                        } else {
                                            showMessage("\u4f60\u7684\u94b1\u4e0d\u591f\u4e86");
                                        }
                                    } else if (item.price == -1) {
                                        showMessage("\u8be5\u7269\u54c1\u65e0\u6cd5\u51fa\u552e");
                                    } else {
                                        if (item.count > 1) {
                                            item.count--;
                                        } else {
                                            inv.remove(item, 1);
                                            if (selectedB > inv.getList(1).size() - 1) {
                                                selectedB = inv.getList(1).size() - 1;
                                                if (selectedB < 0) {
                                                    selectedB = 0;
                                                }
                                                listSize = selectedB + 1;
                                                scrollB = Math.max(listSize - visibleRows, 0);
                                                cursorB = Math.min(visibleRows - 1, selectedB);
                                            }
                                        }
                                        player.setGold(player.gold + item.sellPrice());
                                    }
                                }
                                closeDialog();
                                return;
                            case 2:
                                dialogIndex = dialogIndex == 0 ? dialogCount - 1 : dialogIndex - 1;
                                return;
                            case 4:
                                dialogIndex = dialogIndex == dialogCount - 1 ? 0 : dialogIndex + 1;
                                return;
                            case 8:
                                return;
                            case 16:
                                return;
                            case 262144:
                                closeDialog();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    switch (key) {
                        case 1:
                        case 131072:
                            // In this tab the confirm dialog also requires craftConfirm to be
                            // clear.
                            if (!craftConfirm && listSize > 0) {
                                openDialog(new Condition[]{labels[15].currentAction().currentFrame(), labels[62].currentAction().currentFrame()}, targetX, targetY, Graphics.RIGHT | Graphics.VCENTER);
                            }
                            return;
                        case 2:
                            if (listSize > 0) {
                                selectedB--;
                                cursorB--;
                                if (cursorB < 0) {
                                    cursorB = 0;
                                    scrollB--;
                                }
                                if (selectedB < 0) {
                                    selectedB = listSize - 1;
                                    scrollB = Math.max(listSize - visibleRows, 0);
                                    cursorB = Math.min(visibleRows - 1, selectedB);
                                }
                                showItemDetail(selectedB);
                            }
                            return;
                        case 4:
                            if (listSize > 0) {
                                selectedB++;
                                cursorB++;
                                if (cursorB > visibleRows - 1) {
                                    cursorB = visibleRows - 1;
                                    scrollB++;
                                }
                                if (selectedB > listSize - 1) {
                                    selectedB = 0;
                                    cursorB = 0;
                                    scrollB = 0;
                                }
                                showItemDetail(selectedB);
                            }
                            return;
                        case 8:
                            listTab = 0;
                            showItemDetail(selectedA);
                            return;
                        case 16:
                            listTab = 2;
                            showItemDetail(selectedC);
                            return;
                        case 262144:
                            openShop(shopBag, optionIndex == 0);
                            break;
                        default:
                            break;
                    }
                    return;
                case 2:
                    if (dialogOpen) {
                        switch (key) {
                            case 1:
                            case 131072:
                                if (dialogIndex == 0) {
                                    Item item = (Item) inv.getList(2).elementAt(selectedC);
                                    if (mode == 11) {
                                        if (item.price <= player.gold) {
                                            player.setGold(player.gold - item.price);
                                            itemBag.add(item);
                                        } else {
                                            showMessage("\u4f60\u7684\u94b1\u4e0d\u591f\u4e86");
                                        }
                                    } else if (item.price == -1) {
                                        showMessage("\u8be5\u7269\u54c1\u65e0\u6cd5\u51fa\u552e");
                                    } else {
                                        if (item.count > 1) {
                                            item.count--;
                                        } else {
                                            inv.remove(item, 1);
                                            if (selectedC > inv.getList(2).size() - 1) {
                                                selectedC = inv.getList(2).size() - 1;
                                                if (selectedC < 0) {
                                                    selectedC = 0;
                                                }
                                                listSize--;
                                                scrollC = Math.max(listSize - visibleRows, 0);
                                                cursorC = Math.min(visibleRows - 1, selectedC);
                                            }
                                        }
                                        player.setGold(player.gold + item.sellPrice());
                                        showItemDetail(selectedC);
                                    }
                                }
                                closeDialog();
                                return;
                            case 2:
                                dialogIndex = dialogIndex == 0 ? dialogCount - 1 : dialogIndex - 1;
                                return;
                            case 4:
                                dialogIndex = dialogIndex == dialogCount - 1 ? 0 : dialogIndex + 1;
                                return;
                            case 8:
                                return;
                            case 16:
                                return;
                            case 262144:
                                closeDialog();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    switch (key) {
                        case 1:
                        case 131072:
                            if (listSize > 0) {
                                openDialog(new Condition[]{labels[15].currentAction().currentFrame(), labels[62].currentAction().currentFrame()}, targetX, targetY, Graphics.RIGHT | Graphics.VCENTER);
                            }
                            return;
                        case 2:
                            if (listSize > 0) {
                                selectedC--;
                                cursorC--;
                                if (cursorC < 0) {
                                    cursorC = 0;
                                    scrollC--;
                                }
                                if (selectedC < 0) {
                                    selectedC = listSize - 1;
                                    scrollC = Math.max(listSize - visibleRows, 0);
                                    cursorC = Math.min(visibleRows - 1, selectedC);
                                }
                                showItemDetail(selectedC);
                            }
                            return;
                        case 4:
                            if (listSize > 0) {
                                selectedC++;
                                cursorC++;
                                if (cursorC > visibleRows - 1) {
                                    cursorC = visibleRows - 1;
                                    scrollC++;
                                }
                                if (selectedC > listSize - 1) {
                                    selectedC = 0;
                                    cursorC = 0;
                                    scrollC = 0;
                                }
                                showItemDetail(selectedC);
                            }
                            return;
                        // In equip mode the tab cannot be changed from list 2.
                        case 8:
                            if (!equipMode) {
                                listTab = 1;
                                showItemDetail(selectedB);
                            }
                            return;
                        case 16:
                            if (!equipMode) {
                                listTab = 0;
                                showItemDetail(selectedA);
                            }
                            return;
                        case 262144:
                            openShop(shopBag, optionIndex == 0);
                            return;
                        default:
                            return;
                    }
                default:
                    break;
            }
            return;
        }
        if (messageOpen) {
            switch (key) {
                case 1:
                case 131072:
                    // Option 0 runs yesAction. Option 1 runs noAction unless messageOnlyOk is set,
                    // and both close the prompt. The prompt does not react to back.
                    switch (optionIndex) {
                        case 0:
                            navigator.runScript(yesAction, null);
                            messageOpen = false;
                            return;
                        case 1:
                            if (!messageOnlyOk) {
                                navigator.runScript(noAction, null);
                            }
                            messageOpen = false;
                            return;
                        default:
                            return;
                    }
                case 2:
                    optionIndex = (optionIndex + options.length - 1) % options.length;
                    return;
                case 4:
                    optionIndex = (optionIndex + 1) % options.length;
                    return;
                default:
                    break;
            }
            return;
        }
        if (menuVisible) {
            switch (mode) {
                case 0:
                    switch (subMode) {
                        case 0:
                            // Attribute confirm dialog: button 0 keeps the spent points as the new
                            // baseline and button 1 undoes them. Back also undoes them.
                            if (dialogOpen) {
                                switch (key) {
                                    case 1:
                                    case 131072:
                                        if (dialogIndex == 0) {
                                            saveStats();
                                            closeDialog();
                                        } else if (dialogIndex == 1) {
                                            restoreStats();
                                            closeDialog();
                                        }
                                        return;
                                    case 2:
                                        dialogIndex = dialogIndex == 0 ? dialogCount - 1 : dialogIndex - 1;
                                        return;
                                    case 4:
                                        dialogIndex = dialogIndex == dialogCount - 1 ? 0 : dialogIndex + 1;
                                        return;
                                    case 8:
                                        return;
                                    case 16:
                                        return;
                                    case 262144:
                                        restoreStats();
                                        closeDialog();
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            }
                            switch (key) {
                                case 1:
                                case 131072:
                                    // Gated on the snapshot taken at page entry, not the live
                                    // count; spendPoint itself checks the live freePoints.
                                    if (savedPoints > 0) {
                                        spendPoint(statIndex);
                                    }
                                    return;
                                case 2:
                                    statIndex = statIndex == 0 ? 3 : statIndex - 1;
                                    return;
                                case 4:
                                    statIndex = statIndex == 3 ? 0 : statIndex + 1;
                                    return;
                                case 8:
                                    // Leaving the tab with points spent since the snapshot asks
                                    // for confirmation first, and the tab does not change until
                                    // the key is pressed again. With nothing spent, restoreStats
                                    // only writes back the same values.
                                    if (savedPoints != player.freePoints) {
                                        showConfirm("\u786e\u5b9a\u52a0\u70b9\uff1f", new Condition[]{labels[15].currentAction().currentFrame(), labels[62].currentAction().currentFrame()});
                                        return;
                                    }
                                    subMode = 2;
                                    restoreStats();
                                    return;
                                case 16:
                                    if (savedPoints != player.freePoints) {
                                        showConfirm("\u786e\u5b9a\u52a0\u70b9\uff1f", new Condition[]{labels[15].currentAction().currentFrame(), labels[62].currentAction().currentFrame()});
                                        return;
                                    }
                                    subMode = 1;
                                    restoreStats();
                                    return;
                                case 262144:
                                    if (savedPoints != player.freePoints) {
                                        showConfirm("\u786e\u5b9a\u52a0\u70b9\uff1f", new Condition[]{labels[15].currentAction().currentFrame(), labels[62].currentAction().currentFrame()});
                                        return;
                                    }
                                    // Backing out resets the character page to its first tab and
                                    // first rows before returning to the main menu.
                                    equipRow = 0;
                                    subMode = 0;
                                    statIndex = 0;
                                    skillIndex = 0;
                                    scrollSkill = 0;
                                    cursorSkill = 0;
                                    restoreStats();
                                    setMode(8);
                                    break;
                                default:
                                    break;
                            }
                            return;
                        case 1: {
                            if (dialogOpen) {
                                switch (key) {
                                    case 1:
                                    case 131072:
                                        if (dialogIndex == 0) {
                                            // setMode(1) resets listTab to 0, so list 2 has to be
                                            // selected after the call, not before.
                                            equipMode = true;
                                            selectedC = 0;
                                            cursorC = 0;
                                            scrollC = 0;
                                            setMode(1);
                                            listTab = 2;
                                        }
                                        closeDialog();
                                        return;
                                    case 2:
                                        dialogIndex = dialogIndex == 0 ? dialogCount - 1 : dialogIndex - 1;
                                        return;
                                    case 4:
                                        dialogIndex = dialogIndex == dialogCount - 1 ? 0 : dialogIndex + 1;
                                        return;
                                    case 8:
                                        return;
                                    case 16:
                                        return;
                                    case 262144:
                                        closeDialog();
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            }
                            // While the suit detail is shown, confirm or back only close it.
                            if (showingDetail) {
                                switch (key) {
                                    case 1:
                                    case 131072:
                                    case 262144:
                                        showingDetail = false;
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            }
                            // The suit row 4 can be reached only while a suit is worn.
                            int lastRow = 3;
                            if (player.suit != null) {
                                lastRow = 4;
                            }
                            switch (key) {
                                case 1:
                                case 131072:
                                    // The suit row shows a detail panel instead of opening the
                                    // equip dialog.
                                    if (equipRow == 4) {
                                        showingDetail = true;
                                        showItemDetail(selectedA);
                                        return;
                                    }
                                    // The equip dialog opens above and to the left of the pointer.
                                    openDialog(new Condition[]{labels[52].currentAction().currentFrame(), labels[62].currentAction().currentFrame()}, targetX, targetY, Graphics.BOTTOM | Graphics.RIGHT);
                                    return;
                                case 2:
                                    equipRow = equipRow == 0 ? lastRow : equipRow - 1;
                                    return;
                                case 4:
                                    equipRow = equipRow == lastRow ? 0 : equipRow + 1;
                                    return;
                                case 8:
                                    subMode = 0;
                                    return;
                                case 16:
                                    subMode = 2;
                                    return;
                                case 262144:
                                    equipRow = 0;
                                    subMode = 0;
                                    statIndex = 0;
                                    skillIndex = 0;
                                    scrollSkill = 0;
                                    cursorSkill = 0;
                                    setMode(8);
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                        case 2:
                            if (dialogOpen) {
                                switch (key) {
                                    case 1:
                                    case 131072:
                                        closeDialog();
                                        return;
                                    case 2:
                                        dialogIndex = dialogIndex == 0 ? dialogCount - 1 : dialogIndex - 1;
                                        return;
                                    case 4:
                                        dialogIndex = dialogIndex == dialogCount - 1 ? 0 : dialogIndex + 1;
                                        return;
                                    case 8:
                                        return;
                                    case 16:
                                        return;
                                    case 262144:
                                        closeDialog();
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            }
                            // Confirm does nothing on the skill tab; only browsing is possible.
                            switch (key) {
                                case 1:
                                case 131072:
                                    return;
                                case 2:
                                    // Same windowed movement as the item lists, bounded by
                                    // skillCount and the five rows set while the tab is drawn.
                                    skillIndex--;
                                    cursorSkill--;
                                    if (cursorSkill < 0) {
                                        cursorSkill = 0;
                                        scrollSkill--;
                                    }
                                    if (skillIndex < 0) {
                                        skillIndex = skillCount - 1;
                                        scrollSkill = Math.max(skillCount - visibleRows, 0);
                                        cursorSkill = Math.min(visibleRows - 1, skillIndex);
                                    }
                                    showSkillDetail(skillIndex);
                                    return;
                                case 4:
                                    skillIndex++;
                                    cursorSkill++;
                                    if (cursorSkill > visibleRows - 1) {
                                        cursorSkill = visibleRows - 1;
                                        scrollSkill++;
                                    }
                                    if (skillIndex > skillCount - 1) {
                                        scrollSkill = 0;
                                        cursorSkill = 0;
                                        skillIndex = 0;
                                        scrollSkill = 0;
                                        cursorSkill = 0;
                                    }
                                    showSkillDetail(skillIndex);
                                    return;
                                case 8:
                                    subMode = 1;
                                    return;
                                case 16:
                                    subMode = 0;
                                    return;
                                case 262144:
                                    equipRow = 0;
                                    subMode = 0;
                                    statIndex = 0;
                                    skillIndex = 0;
                                    scrollSkill = 0;
                                    cursorSkill = 0;
                                    setMode(8);
                                    return;
                                default:
                                    return;
                            }
                        default:
                            break;
                    }
                    return;
                case 1:
                    switch (listTab) {
                        case 0:
                            if (dialogOpen) {
                                switch (key) {
                                    case 1:
                                    case 131072:
                                        // Uses the selected item on the navigator and applies its
                                        // buffs. If the list shrinks so the selection falls past
                                        // the end, the selection moves to the new last row as in
                                        // selling.
                                        if (dialogIndex == 0) {
                                            Item item;
                                            (item = (Item) itemBag.getList(0).elementAt(selectedA)).use(navigator);
                                            player.buffs.apply(item);
                                            if (selectedA > itemBag.getList(0).size() - 1) {
                                                selectedA = itemBag.getList(0).size() - 1;
                                                if (selectedA < 0) {
                                                    selectedA = 0;
                                                }
                                                listSize = selectedA + 1;
                                                scrollA = Math.max(listSize - visibleRows, 0);
                                                cursorA = Math.min(visibleRows - 1, selectedA);
                                            }
                                        }
                                        showItemDetail(selectedA);
                                        closeDialog();
                                        return;
                                    case 2:
                                        dialogIndex = dialogIndex == 0 ? dialogCount - 1 : dialogIndex - 1;
                                        return;
                                    case 4:
                                        dialogIndex = dialogIndex == dialogCount - 1 ? 0 : dialogIndex + 1;
                                        return;
                                    case 8:
                                        return;
                                    case 16:
                                        return;
                                    case 262144:
                                        closeDialog();
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            }
                            switch (key) {
                                case 1:
                                case 131072:
                                    if (listSize > 0) {
                                        openDialog(new Condition[]{labels[15].currentAction().currentFrame(), labels[62].currentAction().currentFrame()}, targetX, targetY, Graphics.RIGHT | Graphics.VCENTER);
                                    }
                                    return;
                                case 2:
                                    if (listSize > 0) {
                                        selectedA--;
                                        cursorA--;
                                        if (cursorA < 0) {
                                            cursorA = 0;
                                            scrollA--;
                                        }
                                        if (selectedA < 0) {
                                            selectedA = listSize - 1;
                                            scrollA = Math.max(listSize - visibleRows, 0);
                                            cursorA = Math.min(visibleRows - 1, selectedA);
                                        }
                                        showItemDetail(selectedA);
                                    }
                                    return;
                                case 4:
                                    if (listSize > 0) {
                                        selectedA++;
                                        cursorA++;
                                        if (cursorA > visibleRows - 1) {
                                            cursorA = visibleRows - 1;
                                            scrollA++;
                                        }
                                        if (selectedA > listSize - 1) {
                                            selectedA = 0;
                                            cursorA = 0;
                                            scrollA = 0;
                                        }
                                        showItemDetail(selectedA);
                                    }
                                    return;
                                case 8:
                                    listTab = 2;
                                    showItemDetail(selectedC);
                                    return;
                                case 16:
                                    listTab = 1;
                                    showItemDetail(selectedB);
                                    return;
                                // Backing out clears every list's selection before returning to
                                // the main menu.
                                case 262144:
                                    selectedB = 0;
                                    cursorB = 0;
                                    scrollB = 0;
                                    selectedC = 0;
                                    cursorC = 0;
                                    scrollC = 0;
                                    selectedA = 0;
                                    cursorA = 0;
                                    scrollA = 0;
                                    setMode(8);
                                    break;
                                default:
                                    break;
                            }
                            return;
                        case 1:
                            if (dialogOpen) {
                                switch (key) {
                                    case 1:
                                    case 131072:
                                        closeDialog();
                                        return;
                                    case 2:
                                        dialogIndex = dialogIndex == 0 ? dialogCount - 1 : dialogIndex - 1;
                                        return;
                                    case 4:
                                        dialogIndex = dialogIndex == dialogCount - 1 ? 0 : dialogIndex + 1;
                                        return;
                                    case 8:
                                        return;
                                    case 16:
                                        return;
                                    case 262144:
                                        closeDialog();
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            }
                            // Both branches return, so confirm does nothing on list 1 here.
                            switch (key) {
                                case 1:
                                case 131072:
                                    if (!craftConfirm) {
                                        return;
                                    }
                                    return;
                                case 2:
                                    if (listSize > 0) {
                                        selectedB--;
                                        cursorB--;
                                        if (cursorB < 0) {
                                            cursorB = 0;
                                            scrollB--;
                                        }
                                        if (selectedB < 0) {
                                            selectedB = listSize - 1;
                                            scrollB = Math.max(listSize - visibleRows, 0);
                                            cursorB = Math.min(visibleRows - 1, selectedB);
                                        }
                                        showItemDetail(selectedB);
                                    }
                                    return;
                                case 4:
                                    if (listSize > 0) {
                                        selectedB++;
                                        cursorB++;
                                        if (cursorB > visibleRows - 1) {
                                            cursorB = visibleRows - 1;
                                            scrollB++;
                                        }
                                        if (selectedB > listSize - 1) {
                                            selectedB = 0;
                                            cursorB = 0;
                                            scrollB = 0;
                                        }
                                        showItemDetail(selectedB);
                                    }
                                    return;
                                case 8:
                                    listTab = 0;
                                    showItemDetail(selectedA);
                                    return;
                                case 16:
                                    listTab = 2;
                                    showItemDetail(selectedC);
                                    return;
                                case 262144:
                                    selectedB = 0;
                                    cursorB = 0;
                                    scrollB = 0;
                                    selectedC = 0;
                                    cursorC = 0;
                                    scrollC = 0;
                                    selectedA = 0;
                                    cursorA = 0;
                                    scrollA = 0;
                                    setMode(8);
                                    break;
                                default:
                                    break;
                            }
                            return;
                        case 2:
                            if (dialogOpen) {
                                switch (key) {
                                    case 1:
                                    case 131072:
                                        closeDialog();
                                        return;
                                    case 2:
                                        dialogIndex = dialogIndex == 0 ? dialogCount - 1 : dialogIndex - 1;
                                        return;
                                    case 4:
                                        dialogIndex = dialogIndex == dialogCount - 1 ? 0 : dialogIndex + 1;
                                        return;
                                    case 8:
                                        return;
                                    case 16:
                                        return;
                                    case 262144:
                                        closeDialog();
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            }
                            switch (key) {
                                case 1:
                                case 131072:
                                    // Equipping needs equip mode and a non-empty list 2. The
                                    // chosen item's slot value must equal equipRow + 1 (weapon 1,
                                    // armor 2, shoes 3, ring 4); otherwise a tip is shown.
                                    if (equipMode && itemBag.getList(2).size() != 0) {
                                        switch (equipRow) {
                                            case 0: {
                                                Item previous = player.weapon;
                                                Item chosen;
                                                if ((chosen = (Item) itemBag.getList(2).elementAt(selectedC)).slot == 1) {
                                                    player.equipWeapon(chosen, navigator);
                                                    // A stack larger than one gives up one piece, and
                                                    // the previously equipped item goes back into the
                                                    // bag.
                                                    if (chosen.count > 1) {
                                                        chosen.count--;
                                                        itemBag.add(previous);
                                                    } else if (previous != null) {
                                                        // For a single item: if the bag already holds an
                                                        // item named like the old one, the old item is added
                                                        // and the chosen one removed. Otherwise the old item
                                                        // takes the chosen one's place in the list.
                                                        if (itemBag.findByName(previous.name) != null) {
                                                            itemBag.add(previous);
                                                            itemBag.remove(chosen, 1);
                                                            if (selectedC > itemBag.getList(2).size() - 1) {
                                                                selectedC = itemBag.getList(2).size() - 1;
                                                                if (selectedC < 0) {
                                                                    selectedC = 0;
                                                                }
                                                                listSize = selectedC + 1;
                                                                scrollC = Math.max(listSize - visibleRows, 0);
                                                                cursorC = Math.min(visibleRows - 1, selectedC);
                                                            }
                                                        } else {
                                                            itemBag.getList(2).setElementAt(previous, selectedC);
                                                        }
                                                    }
                                                    // A successful equip leaves equip mode and returns
                                                    // to the character page.
                                                    equipMode = false;
                                                    setMode(0);
                                                    return;
                                                }
                                                showMessage("\u88c5\u914d\u4f4d\u7f6e\u4e0d\u5bf9");
                                                return;
                                            }
                                            case 1: {
                                                Item previous = player.armor;
                                                Item chosen;
                                                if ((chosen = (Item) itemBag.getList(2).elementAt(selectedC)).slot == 2) {
                                                    player.equipArmor(chosen, navigator);
                                                    if (chosen.count > 1) {
                                                        chosen.count--;
                                                        itemBag.add(previous);
                                                    } else if (previous != null) {
                                                        if (itemBag.findByName(previous.name) != null) {
                                                            itemBag.add(previous);
                                                            itemBag.remove(chosen, 1);
                                                            if (selectedC > itemBag.getList(2).size() - 1) {
                                                                selectedC = itemBag.getList(2).size() - 1;
                                                                if (selectedC < 0) {
                                                                    selectedC = 0;
                                                                }
                                                                listSize = selectedC + 1;
                                                                scrollC = Math.max(listSize - visibleRows, 0);
                                                                cursorC = Math.min(visibleRows - 1, selectedC);
                                                            }
                                                        } else {
                                                            itemBag.getList(2).setElementAt(previous, selectedC);
                                                        }
                                                    }
                                                    equipMode = false;
                                                    setMode(0);
                                                    // Armor, shoes and rings also call onEquip on the
                                                    // new item after the page switch.
                                                    chosen.onEquip(navigator);
                                                    return;
                                                }
                                                showMessage("\u88c5\u914d\u4f4d\u7f6e\u4e0d\u5bf9");
                                                return;
                                            }
                                            case 2: {
                                                Item previous = player.shoes;
                                                Item chosen;
                                                if ((chosen = (Item) itemBag.getList(2).elementAt(selectedC)).slot == 3) {
                                                    player.equipShoes(chosen, navigator);
                                                    if (chosen.count > 1) {
                                                        chosen.count--;
                                                        itemBag.add(previous);
                                                    } else if (previous != null) {
                                                        if (itemBag.findByName(previous.name) != null) {
                                                            itemBag.add(previous);
                                                            itemBag.remove(chosen, 1);
                                                            if (selectedC > itemBag.getList(2).size() - 1) {
                                                                selectedC = itemBag.getList(2).size() - 1;
                                                                if (selectedC < 0) {
                                                                    selectedC = 0;
                                                                }
                                                                listSize = selectedC + 1;
                                                                scrollC = Math.max(listSize - visibleRows, 0);
                                                                cursorC = Math.min(visibleRows - 1, selectedC);
                                                            }
                                                        } else {
                                                            itemBag.getList(2).setElementAt(previous, selectedC);
                                                        }
                                                    }
                                                    equipMode = false;
                                                    setMode(0);
                                                    chosen.onEquip(navigator);
                                                    return;
                                                }
                                                showMessage("\u88c5\u914d\u4f4d\u7f6e\u4e0d\u5bf9");
                                                return;
                                            }
                                            case 3: {
                                                Item previous = player.ring;
                                                Item chosen;
                                                if ((chosen = (Item) itemBag.getList(2).elementAt(selectedC)).slot == 4) {
                                                    player.equipRing(chosen, navigator);
                                                    if (chosen.count > 1) {
                                                        chosen.count--;
                                                        itemBag.add(previous);
                                                    } else if (previous != null) {
                                                        if (itemBag.findByName(previous.name) != null) {
                                                            itemBag.add(previous);
                                                            itemBag.remove(chosen, 1);
                                                            if (selectedC > itemBag.getList(2).size() - 1) {
                                                                selectedC = itemBag.getList(2).size() - 1;
                                                                if (selectedC < 0) {
                                                                    selectedC = 0;
                                                                }
                                                                listSize = selectedC + 1;
                                                                scrollC = Math.max(listSize - visibleRows, 0);
                                                                cursorC = Math.min(visibleRows - 1, selectedC);
                                                            }
                                                        } else {
                                                            itemBag.getList(2).setElementAt(previous, selectedC);
                                                        }
                                                    }
                                                    equipMode = false;
                                                    setMode(0);
                                                    chosen.onEquip(navigator);
                                                    return;
                                                }
                                                showMessage("\u88c5\u914d\u4f4d\u7f6e\u4e0d\u5bf9");
                                                break;
                                            }
                                            default:
                                                break;
                                        }
                                    }
                                    return;
                                case 2:
                                    if (listSize > 0) {
                                        selectedC--;
                                        cursorC--;
                                        if (cursorC < 0) {
                                            cursorC = 0;
                                            scrollC--;
                                        }
                                        if (selectedC < 0) {
                                            selectedC = listSize - 1;
                                            scrollC = Math.max(listSize - visibleRows, 0);
                                            cursorC = Math.min(visibleRows - 1, selectedC);
                                        }
                                        showItemDetail(selectedC);
                                    }
                                    return;
                                case 4:
                                    if (listSize > 0) {
                                        selectedC++;
                                        cursorC++;
                                        if (cursorC > visibleRows - 1) {
                                            cursorC = visibleRows - 1;
                                            scrollC++;
                                        }
                                        if (selectedC > listSize - 1) {
                                            selectedC = 0;
                                            cursorC = 0;
                                            scrollC = 0;
                                        }
                                        showItemDetail(selectedC);
                                    }
                                    return;
                                case 8:
                                    if (!equipMode) {
                                        listTab = 1;
                                        showItemDetail(selectedB);
                                    }
                                    return;
                                case 16:
                                    if (!equipMode) {
                                        listTab = 0;
                                        showItemDetail(selectedA);
                                    }
                                    return;
                                case 262144:
                                    // In equip mode, back returns to the character page and keeps
                                    // the list selection.
                                    if (equipMode) {
                                        equipMode = false;
                                        setMode(0);
                                        return;
                                    }
                                    selectedB = 0;
                                    cursorB = 0;
                                    scrollB = 0;
                                    selectedC = 0;
                                    cursorC = 0;
                                    scrollC = 0;
                                    selectedA = 0;
                                    cursorA = 0;
                                    scrollA = 0;
                                    setMode(8);
                                    return;
                                default:
                                    return;
                            }
                        default:
                            break;
                    }
                    return;
                case 2:
                    switch (key) {
                        case 1:
                        case 131072:
                            // System menu rows 0 and 1 both open the slot page, which tells save
                            // from load by entryIndex. Row 4 stops the music and replaces the
                            // scene with a new GameScreen.
                            switch (entryIndex) {
                                case 0:
                                case 1:
                                    setMode(7);
                                    return;
                                case 2:
                                    setMode(9);
                                    return;
                                case 3:
                                    setMode(10);
                                    return;
                                case 4:
                                    Music.stop();
                                    display.setScene(new GameScreen(0));
                                    break;
                                default:
                                    break;
                            }
                            return;
                        case 2:
                            entryIndex = entryIndex == 0 ? systemMenuCount - 1 : entryIndex - 1;
                            return;
                        case 4:
                            entryIndex = entryIndex == systemMenuCount - 1 ? 0 : entryIndex + 1;
                            return;
                        // Back from the system menu returns to the main menu with row 0
                        // highlighted.
                        case 262144:
                            entryIndex = 0;
                            setMode(8);
                            break;
                        default:
                            break;
                    }
                    return;
                case 3:
                    if (dialogOpen) {
                        switch (key) {
                            case 1:
                            case 131072:
                                // Confirming the reroll dialog draws new special talents and
                                // resets their levels, then refreshes the text of the selected
                                // position.
                                if (dialogIndex == 0) {
                                    rollSpecialStats();
                                    buildSlotDetail(talentSlot);
                                }
                                closeDialog();
                                return;
                            case 2:
                                dialogIndex = dialogIndex == 0 ? dialogCount - 1 : dialogIndex - 1;
                                return;
                            case 4:
                                dialogIndex = dialogIndex == dialogCount - 1 ? 0 : dialogIndex + 1;
                                return;
                            case 8:
                                return;
                            case 16:
                                return;
                            case 262144:
                                closeDialog();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    switch (key) {
                        case 1:
                        case 131072: {
                            // An empty special slot first needs a talent point. It then needs at
                            // least 6 levels across the four base talents before the reroll dialog
                            // opens; for example, 3 + 2 + 1 + 0 = 6 is enough.
                            if (slots[talentSlot] == -1) {
                                if (player.talentPoints <= 0) {
                                    showMessage("\u5929\u8d4b\u70b9\u4e0d\u8db3");
                                    return;
                                }
                                // This reroll dialog is anchored centered on the pointer.
                                if (player.talentParry + player.talentDodge + player.talentValor + player.talentCounter >= 6) {
                                    openDialog(new Condition[]{labels[15].currentAction().currentFrame(), labels[62].currentAction().currentFrame()}, targetX, targetY, Graphics.HCENTER | Graphics.VCENTER);
                                    return;
                                }
                                showMessage("\u5148\u51b3\u6761\u4ef6\u4e0d\u8db3");
                                return;
                            }
                            // Positions 0-3 hold the talents with ids 0-3. Valor and counter also
                            // need parry + dodge ≥ 3. Each raise costs one point, and a talent
                            // already at level 3 is not raised.
                            if (player.talentPoints > 0) {
                                switch (talentSlot) {
                                    case 0:
                                        if (player.talentParry < 3) {
                                            player.setTalentParry(player.talentParry + 1);
                                            player.talentPoints = player.talentPoints - 1;
                                        }
                                        break;
                                    case 1:
                                        if (player.talentDodge < 3) {
                                            player.setTalentDodge(player.talentDodge + 1);
                                            player.talentPoints = player.talentPoints - 1;
                                        }
                                        break;
                                    case 2:
                                        if (player.talentParry + player.talentDodge >= 3) {
                                            if (player.talentValor < 3) {
                                                player.setTalentValor(player.talentValor + 1);
                                                player.talentPoints = player.talentPoints - 1;
                                            }
                                            break;
                                        }
                                        showMessage("\u5148\u51b3\u6761\u4ef6\u4e0d\u8db3");
                                        break;
                                    case 3:
                                        if (player.talentParry + player.talentDodge >= 3) {
                                            if (player.talentCounter < 3) {
                                                player.setTalentCounter(player.talentCounter + 1);
                                                player.talentPoints = player.talentPoints - 1;
                                            }
                                            break;
                                        }
                                        showMessage("\u5148\u51b3\u6761\u4ef6\u4e0d\u8db3");
                                        break;
                                    // Positions 4-6 dispatch on the talent id stored in slots, ids
                                    // 4-8.
                                    case 4:
                                    case 5:
                                    case 6:
                                        if (slots[talentSlot] == 4) {
                                            if (player.talentReckless < 3) {
                                                player.setTalentReckless(player.talentReckless + 1);
                                                player.talentPoints = player.talentPoints - 1;
                                            }
                                            break;
                                        }
                                        if (slots[talentSlot] == 5) {
                                            if (player.talentArmorBreak < 3) {
                                                player.setTalentArmorBreak(player.talentArmorBreak + 1);
                                                player.talentPoints = player.talentPoints - 1;
                                            }
                                            break;
                                        }
                                        if (slots[talentSlot] == 6) {
                                            if (player.talentBlink < 3) {
                                                player.setTalentBlink(player.talentBlink + 1);
                                                player.talentPoints = player.talentPoints - 1;
                                            }
                                            break;
                                        }
                                        if (slots[talentSlot] == 7) {
                                            if (player.talentCombo < 3) {
                                                player.setTalentCombo(player.talentCombo + 1);
                                                player.talentPoints = player.talentPoints - 1;
                                            }
                                            break;
                                        }
                                        if (slots[talentSlot] == 8 && player.talentRevenge < 3) {
                                            player.setTalentRevenge(player.talentRevenge + 1);
                                            player.talentPoints = player.talentPoints - 1;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                showMessage("\u5929\u8d4b\u70b9\u4e0d\u8db3");
                            }
                            // The text is rebuilt whether or not a point was spent, so a raised
                            // level shows at once.
                            buildSlotDetail(talentSlot);
                            return;
                        }
                        case 2:
                            // Up and down jump a row in the two-wide upper tree. Up from 2 or 3
                            // gives 0 or 1, and any result below 1 becomes 0. Down gives 2 to 5,
                            // and anything past 5 becomes 6.
                            talentSlot -= 2;
                            if (talentSlot < 1) {
                                talentSlot = 0;
                            }
                            buildSlotDetail(talentSlot);
                            return;
                        case 4:
                            talentSlot += 2;
                            if (talentSlot > talentSlotCount - 1 - 1) {
                                talentSlot = talentSlotCount - 1;
                            }
                            buildSlotDetail(talentSlot);
                            return;
                        case 8:
                            // Left and right step through all seven positions and wrap.
                            talentSlot = talentSlot == 0 ? talentSlotCount - 1 : talentSlot - 1;
                            buildSlotDetail(talentSlot);
                            return;
                        case 16:
                            talentSlot = talentSlot == talentSlotCount - 1 ? 0 : talentSlot + 1;
                            buildSlotDetail(talentSlot);
                            return;
                        // Key 32768 toggles the full-page talent text. Turning it off goes through
                        // setMode(3), which also runs the page-entry script again.
                        case 32768:
                            if (detailView) {
                                buildSlotDetail(talentSlot);
                                detailView = false;
                                setMode(3);
                                return;
                            }
                            detailView = true;
                            buildSlotDetail(talentSlot);
                            // The full-page view hides the pointer and keeps its target.
                            setTarget(targetX, targetY, false);
                            return;
                        case 262144:
                            // Back closes the full-page view first; a second back leaves the
                            // talent page.
                            if (detailView) {
                                detailView = false;
                                setMode(3);
                                return;
                            }
                            talentSlot = 0;
                            setMode(8);
                            break;
                        default:
                            break;
                    }
                    return;
                case 4:
                    if (dialogOpen) {
                        switch (key) {
                            case 1:
                            case 131072:
                                if (dialogIndex == 0) {
                                    // Two-stage confirm. The first stage switches to the materials
                                    // view, and the second crafts through Game.recipes and reports
                                    // success or missing materials.
                                    if (craftConfirm) {
                                        if (Game.recipes[recipeIndex].craft(player)) {
                                            showMessage("\u6253\u9020\u6210\u529f");
                                        } else {
                                            showMessage("\u6750\u6599\u4e0d\u8db3");
                                        }
                                    } else {
                                        craftConfirm = true;
                                        showRecipeDetail(recipeIndex);
                                    }
                                }
                                closeDialog();
                                return;
                            case 2:
                                dialogIndex = dialogIndex == 0 ? dialogCount - 1 : dialogIndex - 1;
                                return;
                            case 4:
                                dialogIndex = dialogIndex == dialogCount - 1 ? 0 : dialogIndex + 1;
                                return;
                            case 8:
                                return;
                            case 16:
                                return;
                            case 262144:
                                closeDialog();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    switch (key) {
                        case 1:
                        case 131072:
                            if (craftConfirm) {
                                // In the materials view the dialog shows the forge caption as its
                                // first button and opens below and to the left of the pointer.
                                openDialog(new Condition[]{labels[4].currentAction().currentFrame(), labels[62].currentAction().currentFrame()}, targetX, targetY, Graphics.TOP | Graphics.RIGHT);
                                return;
                            }
                            openDialog(new Condition[]{labels[15].currentAction().currentFrame(), labels[62].currentAction().currentFrame()}, targetX, targetY, Graphics.RIGHT | Graphics.VCENTER);
                            return;
                        case 2:
                            // Windowed movement over the nine entries with six rows. Up from entry
                            // 0 wraps to 8, with scrollRecipe 3 and cursorRecipe 5.
                            recipeIndex--;
                            cursorRecipe--;
                            if (cursorRecipe < 0) {
                                cursorRecipe = 0;
                                scrollRecipe--;
                            }
                            if (recipeIndex < 0) {
                                recipeIndex = listSize - 1;
                                scrollRecipe = Math.max(listSize - visibleRows, 0);
                                cursorRecipe = Math.min(visibleRows - 1, recipeIndex);
                            }
                            // The detail box follows the stage: materials while confirming, the
                            // item description otherwise.
                            if (craftConfirm) {
                                showRecipeDetail(recipeIndex);
                                return;
                            }
                            showForgeDetail(recipeIndex);
                            return;
                        case 4:
                            recipeIndex++;
                            cursorRecipe++;
                            if (cursorRecipe > visibleRows - 1) {
                                cursorRecipe = visibleRows - 1;
                                scrollRecipe++;
                            }
                            if (recipeIndex > listSize - 1) {
                                recipeIndex = 0;
                                scrollRecipe = 0;
                                cursorRecipe = 0;
                            }
                            if (craftConfirm) {
                                showRecipeDetail(recipeIndex);
                                return;
                            }
                            showForgeDetail(recipeIndex);
                            return;
                        case 262144:
                            // Back leaves the materials view first, then leaves the forge and
                            // resets its position.
                            if (craftConfirm) {
                                showForgeDetail(recipeIndex);
                                craftConfirm = false;
                                return;
                            }
                            setMode(8);
                            recipeIndex = 0;
                            scrollRecipe = 0;
                            cursorRecipe = 0;
                            break;
                        default:
                            break;
                    }
                    return;
                case 5:
                    if (dialogOpen) {
                        switch (key) {
                            case 1:
                            case 131072:
                                if (dialogIndex == 0) {
                                    // Each prayer entry runs its script. Entry 0 only runs while
                                    // the enhancement is not already active, and shows a tip
                                    // otherwise. The text is rebuilt afterwards so the status
                                    // suffix is current.
                                    switch (tierIndex) {
                                        case 0:
                                            if (!RolePlayingCanvas.isEnhanceActive()) {
                                                navigator.runScript(Game.prayerScripts[0], null);
                                                break;
                                            }
                                            showMessage("\u5f3a\u5316\u5df2\u5f00\u542f");
                                            break;
                                        case 1:
                                            navigator.runScript(Game.prayerScripts[1], null);
                                            break;
                                        case 2:
                                            navigator.runScript(Game.prayerScripts[2], null);
                                            break;
                                        case 3:
                                            navigator.runScript(Game.prayerScripts[3], null);
                                            break;
                                        default:
                                            break;
                                    }
                                    showPrayerDetail(tierIndex);
                                }
                                closeDialog();
                                return;
                            case 2:
                                dialogIndex = dialogIndex == 0 ? dialogCount - 1 : dialogIndex - 1;
                                return;
                            case 4:
                                dialogIndex = dialogIndex == dialogCount - 1 ? 0 : dialogIndex + 1;
                                return;
                            case 8:
                                return;
                            case 16:
                                return;
                            case 262144:
                                closeDialog();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    switch (key) {
                        case 1:
                        case 131072:
                            openDialog(new Condition[]{labels[15].currentAction().currentFrame(), labels[62].currentAction().currentFrame()}, targetX, targetY, Graphics.RIGHT | Graphics.VCENTER);
                            return;
                        case 2:
                            // The same two-wide grid movement as the talent tree, over entries
                            // 0-3: up from 1 gives 0 and from 3 gives 1, while down from 0 gives 2
                            // and from 1 gives 3.
                            tierIndex -= 2;
                            if (tierIndex < 1) {
                                tierIndex = 0;
                            }
                            showPrayerDetail(tierIndex);
                            return;
                        case 4:
                            tierIndex += 2;
                            if (tierIndex > tierCount - 1 - 1) {
                                tierIndex = tierCount - 1;
                            }
                            showPrayerDetail(tierIndex);
                            return;
                        case 8:
                            tierIndex = tierIndex == 0 ? tierCount - 1 : tierIndex - 1;
                            showPrayerDetail(tierIndex);
                            return;
                        case 16:
                            tierIndex = tierIndex == tierCount - 1 ? 0 : tierIndex + 1;
                            showPrayerDetail(tierIndex);
                            return;
                        case 262144:
                            tierIndex = 0;
                            setMode(8);
                            break;
                        default:
                            break;
                    }
                    return;
                case 6:
                    // The three review dialog buttons all just close the dialog.
                    if (dialogOpen) {
                        switch (key) {
                            case 1:
                            case 131072:
                                closeDialog();
                                return;
                            case 2:
                                dialogIndex = dialogIndex == 0 ? dialogCount - 1 : dialogIndex - 1;
                                return;
                            case 4:
                                dialogIndex = dialogIndex == dialogCount - 1 ? 0 : dialogIndex + 1;
                                return;
                            case 8:
                                return;
                            case 16:
                                return;
                            case 262144:
                                closeDialog();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    switch (key) {
                        case 1:
                        case 131072:
                            // The review dialog has three buttons and opens to the right of the
                            // pointer.
                            openDialog(new Condition[]{labels[60].currentAction().currentFrame(), labels[61].currentAction().currentFrame(),
                                    labels[62].currentAction().currentFrame()}, targetX, targetY, Graphics.LEFT | Graphics.VCENTER);
                            return;
                        case 2:
                            memoIndex = memoIndex == 0 ? 2 : memoIndex - 1;
                            return;
                        case 4:
                            memoIndex = memoIndex == 2 ? 0 : memoIndex + 1;
                            return;
                        case 262144:
                            memoIndex = 0;
                            setMode(8);
                            break;
                        default:
                            break;
                    }
                    return;
                case 7:
                    if (dialogOpen) {
                        switch (key) {
                            case 1:
                            case 131072:
                                // Button 0 saves into the highlighted slot, or loads it if the
                                // slot holds data. Loading stops the music and replaces the scene
                                // with a canvas built from that save.
                                if (dialogIndex == 0) {
                                    if (entryIndex == 0) {
                                        navigator.requestSave(saveSlotIndex);
                                    } else if (entryIndex == 1 && Game.saveSlots[loadSlotIndex] != null) {
                                        Music.stop();
                                        display.setScene(new RolePlayingCanvas(Game.saveSlots[loadSlotIndex], false));
                                    }
                                }
                                closeDialog();
                                return;
                            case 2:
                                dialogIndex = dialogIndex == 0 ? dialogCount - 1 : dialogIndex - 1;
                                return;
                            case 4:
                                dialogIndex = dialogIndex == dialogCount - 1 ? 0 : dialogIndex + 1;
                                return;
                            case 8:
                                return;
                            case 16:
                                return;
                            case 262144:
                                closeDialog();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    switch (key) {
                        case 1:
                        case 131072:
                            openDialog(new Condition[]{labels[15].currentAction().currentFrame(), labels[62].currentAction().currentFrame()}, targetX, targetY, Graphics.RIGHT | Graphics.VCENTER);
                            return;
                        case 2:
                            if (entryIndex == 0) {
                                saveSlotIndex = saveSlotIndex == 0 ? 2 : saveSlotIndex - 1;
                                return;
                            }
                            if (entryIndex == 1) {
                                loadSlotIndex = loadSlotIndex == 0 ? 2 : loadSlotIndex - 1;
                            }
                            return;
                        case 4:
                            if (entryIndex == 0) {
                                saveSlotIndex = saveSlotIndex == 2 ? 0 : saveSlotIndex + 1;
                                return;
                            }
                            if (entryIndex == 1) {
                                loadSlotIndex = loadSlotIndex == 2 ? 0 : loadSlotIndex + 1;
                            }
                            return;
                        // Back from the slots clears both slot indices and returns to the system
                        // menu.
                        case 262144:
                            saveSlotIndex = 0;
                            loadSlotIndex = 0;
                            setMode(2);
                            break;
                        default:
                            break;
                    }
                    return;
                case 8:
                    switch (key) {
                        case 1:
                        case 131072:
                            // The main menu row number is used directly as the mode to open.
                            setMode(choice);
                            return;
                        case 2:
                            choice = choice == 0 ? mainMenuCount - 1 : choice - 1;
                            return;
                        case 4:
                            choice = choice == mainMenuCount - 1 ? 0 : choice + 1;
                            return;
                        case 262144:
                            // Back hides the menu and runs the menu-close script.
                            choice = 0;
                            menuVisible = false;
                            navigator.runScript(Game.menuScripts[2], null);
                            break;
                        default:
                            break;
                    }
                    return;
                case 9:
                    switch (key) {
                        case 1:
                        case 131072:
                            return;
                        case 2:
                            toggle = toggle == 0 ? 1 : 0;
                            return;
                        case 4:
                            toggle = toggle == 0 ? 1 : 0;
                            return;
                        case 8:
                            // Left lowers a step. At step 0 the music is muted without changing
                            // its volume.
                            volumeLevel--;
                            if (volumeLevel <= 0) {
                                volumeLevel = 0;
                                Music.setMuted(true);
                                return;
                            }
                            Music.setVolume(volumeLevel * 25);
                            return;
                        case 16:
                            // Right raises a step up to 4. Leaving step 0 unmutes first, then sets
                            // volume step × 25, so step 3 gives 75.
                            volumeLevel++;
                            if (volumeLevel > 4) {
                                volumeLevel = 4;
                                return;
                            }
                            if (volumeLevel == 1) {
                                Music.setMuted(false);
                            }
                            Music.setVolume(volumeLevel * 25);
                            return;
                        case 262144:
                            toggle = 0;
                            setMode(2);
                            break;
                        default:
                            break;
                    }
                    break;
                case 10:
                    switch (key) {
                        case 1:
                        case 131072:
                            return;
                        case 2:
                            // The help position wraps at both ends of the wrapped line list.
                            helpScroll = helpScroll == 0 ? helpLines.length - 1 : helpScroll - 1;
                            return;
                        case 4:
                            helpScroll = helpScroll == helpLines.length - 1 ? 0 : helpScroll + 1;
                            return;
                        case 262144:
                            helpScroll = 0;
                            setMode(2);
                            break;
                        default:
                            break;
                    }
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Only the help page repeats keys while held, so long text can be scrolled; every other page
     * reacts once per press.
     */
    public final void onKeyRepeat(int key) {
        if (!tradeVisible && !messageOpen && menuVisible && mode == 10) {
            onKeyPressed(key);
        }
    }

    /**
     * Called once per tick. It advances the animated icons, eases the pointer toward its target
     * and slides the main menu up into view.
     */
    public final void update() {
        menuIcons[1].update();
        arrowIcons[0].update();
        arrowIcons[1].update();
        arrowIcons[2].update();
        arrowIcons[3].update();
        arrowIcons[4].update();
        arrowIcons[5].update();
        arrowIcons[6].update();
        arrowIcons[7].update();
        if (curX != targetX || curY != targetY) {
            // Each tick the pointer covers about three quarters of the remaining distance, rounded
            // down, so it slows as it nears the target. For example, 40 px away it moves 30, then
            // 7 of the remaining 10.
            int maxStepX = (Math.abs(curX - targetX) * 3) / 4;
            int minStepX = maxStepX / 3;
            int maxStepY = (Math.abs(curY - targetY) * 3) / 4;
            int minStepY = maxStepY / 3;
            if (curX > targetX) {
                if (Math.abs(curX - targetX) < minStepX) {
                    curX = targetX;
                }

                if (Math.abs(curX - targetX) > maxStepX) {
                    curX -= maxStepX;
                } else {
                    curX -= minStepX;
                }
            } else if (curX < targetX) {
                if (Math.abs(curX - targetX) < minStepX) {
                    curX = targetX;
                }

                if (Math.abs(curX - targetX) > maxStepX) {
                    curX += maxStepX;
                } else {
                    curX += minStepX;
                }
            }

            if (curY > targetY) {
                if (Math.abs(curY - targetY) < minStepY) {
                    curY = targetY;
                }

                if (Math.abs(curY - targetY) > maxStepY) {
                    curY -= maxStepY;
                } else {
                    curY -= minStepY;
                }
            } else if (curY < targetY) {
                if (Math.abs(curY - targetY) < minStepY) {
                    curY = targetY;
                }

                if (Math.abs(curY - targetY) > maxStepY) {
                    curY += maxStepY;
                } else {
                    curY += minStepY;
                }
            }
        }

        // The main menu rises by a quarter of panY each tick until its bottom meets the screen
        // bottom. With a 320 px screen and height 180 the stop is 140: 320, 240, 180, 135, clamped
        // to 140.
        if (mode == 8 && panY > display.screenHeight - height) {
            panY -= panY / 4;
            if (panY <= display.screenHeight - height) {
                panY = display.screenHeight - height;
            }
        }
    }

    /**
     * Draws one of the eight running arrow animations, clipped to the full screen, for use outside
     * the menu pages.
     */
    public final void drawArrow(Graphics graphics, int x, int y, int direction) {
        arrowIcons[direction].drawFrame(graphics, images, x, y, 0, 0, display.screenWidth, display.screenHeight, null);
    }

    /**
     * Draws one of the four timeIcons frames at its own offset.
     */
    public final void drawTimeLabel(Graphics graphics, int x, int y, int index) {
        Condition cond = timeIcons[index].currentAction().currentFrame();
        cond.draw(graphics, images, x, y, x + cond.offsetX, y + cond.offsetY, cond.width, cond.height, null, null);
    }

    /**
     * Draws one of the two menuIcons frames at its current animation frame.
     */
    public final void drawMenuIcon(Graphics graphics, int x, int y, int index) {
        Condition cond = menuIcons[index].currentAction().currentFrame();
        cond.draw(graphics, images, x, y, x + cond.offsetX, y + cond.offsetY, cond.width, cond.height, null, null);
    }

    /**
     * Shows the current tip while its 800 ms timer has time left.
     */
    private void drawMessage(Graphics graphics) {
        if (messageTimer.remaining() > 0L) {
            painter.drawTip(graphics, message);
        }
    }

    /**
     * Fills a green highlight box, converting the anchor to a top-left corner first. It leaves the
     * clip set to the box, so later drawing must set its own clip. It also moves the pointer
     * target to the box's right edge at its vertical middle: x 10, w 50, h 19 gives (58, y + 10).
     */
    private void drawGreenButton(Graphics graphics, int x, int y, int w, int h, boolean showPointer, int anchor) {
        x -= (anchor & Graphics.RIGHT) != 0 ? w : (anchor & Graphics.HCENTER) != 0 ? w >> 1 : 0;
        y -= (anchor & Graphics.BOTTOM) != 0 ? h : (anchor & Graphics.VCENTER) != 0 ? h >> 1 : 0;
        graphics.setClip(x, y, w, h);
        graphics.setColor(74, 137, 4);
        graphics.fillRect(x, y, w, h);
        graphics.setColor(138, 255, 0);
        graphics.drawRect(x + 1, y + 1, w - 3, h - 3);
        graphics.setColor(106, 190, 8);
        graphics.drawRect(x, y, w, h);
        setTarget(x + w - 2, y + h - h / 2, showPointer);
    }

    /**
     * Draws the pointer frame at its eased position, unless the page asked to hide it.
     */
    private void drawPointer(Graphics graphics, int x, int y) {
        if (showPointer) {
            Condition cond = pointerIcon.currentAction().currentFrame();
            cond.draw(graphics, images, x, y, x + cond.offsetX, y + cond.offsetY, cond.width, cond.height, null, null);
        }
    }

    /**
     * Draws one inventory tab: a tab strip with the gold amount, a windowed list of names, counts
     * and prices, a scroll bar and a description box. first, count and visible are the window
     * start, the list length and the row count chosen by drawMenu.
     */
    private void drawItemList(Graphics graphics, int startX, int startY, int panelW, int panelH, int first, int count, int visible) {
        int boxX = startX + Game.marginX + 1;
        // The list box starts a twelfth of the panel height further down, leaving room for the 15
        // px tab strip drawn above it. A 204 px panel gives 17 px.
        int boxY = startY + Game.marginY + 1 + panelH / 12;
        int boxW = panelW - (boxX - startX) * 2;
        int boxH = panelH - (boxY - startY + 8);
        painter.drawPanel(graphics, startX, startY, panelW, panelH, Game.panelStyle, 0);
        Inventory bag = mode == 11 ? shopBag : itemBag;
        graphics.setClip(startX, startY, panelW, panelH);
        graphics.setColor(167, 131, 73);
        graphics.fillRect(boxX, boxY, boxW, boxH);
        graphics.setColor(77, 70, 51);
        graphics.drawRect(boxX, boxY, boxW, boxH);
        int rectX = boxX + 2;
        int rectY = boxY + 2;
        int rectW = boxW - 4;
        // 40 px below the list are kept for the description; equip mode takes another 50 px for
        // the equipped-item panel.
        int rectH = boxH - 40;
        if (equipMode) {
            rectH -= 50;
        }

        graphics.drawRect(rectX, rectY, rectW, rectH);
        int textX = rectX + 2;
        int textY = rectY + 2;
        graphics.setColor(Game.listColor);
        graphics.fillRect(textX, textY, rectW - 4, rectH - 4);
        if (listTab == 0) {
            graphics.setClip(startX, startY, panelW, panelH);
            graphics.setColor(167, 131, 73);
            graphics.fillRect(boxX, boxY - 15, 108, 15);
            graphics.setColor(77, 70, 51);
            graphics.drawRect(boxX, boxY - 15, 108, 15);
            graphics.drawLine(boxX + 36, boxY - 15, boxX + 36, boxY);
            graphics.drawLine(boxX + 72, boxY - 15, boxX + 72, boxY);
            graphics.setColor(167, 131, 73);
            // Erasing the bottom border of the active cell joins it to the list box. The active
            // tab shows its white caption and the others their gray captions.
            graphics.drawLine(boxX + 1, boxY, boxX + 36 - 1, boxY);
            Condition cond = labels[50].currentAction().currentFrame();
            cond.draw(graphics, images, boxX + 6, boxY - 13, boxX + 6 + cond.offsetX, boxY - 13 + cond.offsetY, cond.width, cond.height, null, null);
            cond = labels[48].currentAction().currentFrame();
            cond.draw(graphics, images, boxX + 6 + 36, boxY - 13, boxX + 6 + 36 + cond.offsetX, boxY - 13 + cond.offsetY, cond.width, cond.height, null, null);
            cond = labels[49].currentAction().currentFrame();
            cond.draw(graphics, images, boxX + 6 + 72, boxY - 13, boxX + 6 + 72 + cond.offsetX, boxY - 13 + cond.offsetY, cond.width, cond.height, null, null);
            cond = labels[67].currentAction().currentFrame();
            cond.draw(graphics, images, boxX + 6 + 72 + 32, boxY - 14, boxX + 6 + 72 + 32 + cond.offsetX, boxY - 14 + cond.offsetY, cond.width, cond.height, null, null);
            cond = whiteDigits[12].currentAction().currentFrame();
            cond.draw(graphics, images, boxX + 6 + 72 + 30 + 13, boxY - 12, boxX + 6 + 72 + 30 + 13 + cond.offsetX, boxY - 12 + cond.offsetY, cond.width, cond.height, null, null);
            Hud.drawNumber(graphics, images, player.gold, boxX + 6 + 72 + 30 + 13 + cond.width, boxY - 12, 6, 0, redDigits, Graphics.TOP | Graphics.LEFT);
            int nameX = textX + 15;
            int rowY = startY + 27;
            // The first row sits 37 px below the panel top. Six visible rows give 18 px each,
            // three give 36.
            int rowH = 110 / visible;
            rowY += 10;
            if (bag.getList(0).size() > 0) {
                drawGreenButton(graphics, textX + 5, rowY + cursorA * rowH - 1, 127, lineHeight + 2, true, Graphics.TOP | Graphics.LEFT);
                for (int i = first; i < count && i < first + visible; i++) {
                    Item item = (Item) bag.getList(0).elementAt(i);
                    graphics.setClip(startX, startY, panelW, panelH);
                    graphics.setColor(255, 255, 255);
                    Hud.drawText(graphics, 0, item.name, nameX, rowY, Graphics.TOP | Graphics.LEFT);
                    // The count is hidden in the shop stock list. The price line is hidden in the
                    // plain inventory, shows the sell price in mode 12, and is replaced by the
                    // not-tradable text when the price is -1.
                    if (mode != 11) {
                        Hud.drawText(graphics, 0, "X " + item.count, textX + 5 + 142 - 15 - 30, rowY, Graphics.TOP | Graphics.LEFT);
                    }
                    if (mode != 1) {
                        int price = mode == 12 ? item.sellPrice() : item.price;
                        Hud.drawText(graphics, 0,
                                price == -1 ? "\u4e0d\u80fd\u4ea4\u6613" : "\u5355\u4ef7:" + price,
                                nameX + 10, rowY + lineHeight, Graphics.TOP | Graphics.LEFT);
                    }
                    rowY += rowH;
                }
                graphics.setClip(startX, startY + 160, width, 35);
                graphics.setColor(255, 255, 255);
                bag.getList(0).elementAt(selectedA);
                drawTextPanel(graphics, textLines, startX + 20, startY + 160, width - 40, 35, true);
            } else {
                // An empty list hides the pointer.
                setTarget(startX, startY, false);
            }
            drawScrollBar(graphics, rectX + rectW - 8 + 2, rectY, 8, rectH, first, count, visible);
            return;
        }
        if (listTab == 1) {
            graphics.setClip(startX, startY, panelW, panelH);
            graphics.setColor(167, 131, 73);
            graphics.fillRect(boxX, boxY - 15, 108, 15);
            graphics.setColor(77, 70, 51);
            graphics.drawRect(boxX, boxY - 15, 108, 15);
            graphics.drawLine(boxX + 36, boxY - 15, boxX + 36, boxY);
            graphics.drawLine(boxX + 72, boxY - 15, boxX + 72, boxY);
            graphics.setColor(167, 131, 73);
            graphics.drawLine(boxX + 36 + 1, boxY, boxX + 72 - 1, boxY);
            Condition cond = labels[47].currentAction().currentFrame();
            cond.draw(graphics, images, boxX + 6, boxY - 13, boxX + 6 + cond.offsetX, boxY - 13 + cond.offsetY, cond.width, cond.height, null, null);
            cond = labels[51].currentAction().currentFrame();
            cond.draw(graphics, images, boxX + 6 + 36, boxY - 13, boxX + 6 + 36 + cond.offsetX, boxY - 13 + cond.offsetY, cond.width, cond.height, null, null);
            cond = labels[49].currentAction().currentFrame();
            cond.draw(graphics, images, boxX + 6 + 72, boxY - 13, boxX + 6 + 72 + cond.offsetX, boxY - 13 + cond.offsetY, cond.width, cond.height, null, null);
            cond = labels[67].currentAction().currentFrame();
            cond.draw(graphics, images, boxX + 6 + 72 + 32, boxY - 14, boxX + 6 + 72 + 32 + cond.offsetX, boxY - 14 + cond.offsetY, cond.width, cond.height, null, null);
            cond = whiteDigits[12].currentAction().currentFrame();
            cond.draw(graphics, images, boxX + 6 + 72 + 30 + 13, boxY - 12, boxX + 6 + 72 + 30 + 13 + cond.offsetX, boxY - 12 + cond.offsetY, cond.width, cond.height, null, null);
            Hud.drawNumber(graphics, images, player.gold, boxX + 6 + 72 + 30 + 13 + cond.width, boxY - 12, 6, 0, redDigits, Graphics.TOP | Graphics.LEFT);
            int nameX = textX + 15;
            int rowY = startY + 27;
            int rowH = 110 / visible;
            rowY += 10;
            if (bag.getList(1).size() > 0) {
                drawGreenButton(graphics, textX + 5, rowY + cursorB * rowH - 1, 127, lineHeight + 2, true, Graphics.TOP | Graphics.LEFT);
                for (int i = first; i < count && i < first + visible; i++) {
                    Item item = (Item) bag.getList(1).elementAt(i);
                    graphics.setClip(startX, startY, panelW, panelH);
                    graphics.setColor(255, 255, 255);
                    Hud.drawText(graphics, 0, item.name, nameX, rowY, Graphics.TOP | Graphics.LEFT);
                    if (mode != 11) {
                        Hud.drawText(graphics, 0, "X " + item.count, textX + 5 + 142 - 15 - 30, rowY, Graphics.TOP | Graphics.LEFT);
                    }
                    if (mode != 1) {
                        int price = mode == 12 ? item.sellPrice() : item.price;
                        Hud.drawText(graphics, 0,
                                price == -1 ? "\u4e0d\u80fd\u4ea4\u6613" : "\u5355\u4ef7:" + price,
                                nameX + 10, rowY + lineHeight, Graphics.TOP | Graphics.LEFT);
                    }
                    rowY += rowH;
                }
                graphics.setClip(startX, startY + 160, width, 35);
                graphics.setColor(255, 255, 255);
                bag.getList(1).elementAt(selectedB);
                drawTextPanel(graphics, textLines, startX + 20, startY + 160, width - 40, 35, true);
            } else {
                setTarget(startX, startY, false);
            }
            drawScrollBar(graphics, rectX + rectW - 8 + 2, rectY, 8, rectH, first, count, visible);
            return;
        }
        if (listTab == 2) {
            graphics.setClip(startX, startY, panelW, panelH);
            graphics.setColor(167, 131, 73);
            graphics.fillRect(boxX, boxY - 15, 108, 15);
            graphics.setColor(77, 70, 51);
            graphics.drawRect(boxX, boxY - 15, 108, 15);
            graphics.drawLine(boxX + 36, boxY - 15, boxX + 36, boxY);
            graphics.drawLine(boxX + 72, boxY - 15, boxX + 72, boxY);
            graphics.setColor(167, 131, 73);
            graphics.drawLine(boxX + 72 + 1, boxY, boxX + 108 - 1, boxY);
            Condition cond = labels[47].currentAction().currentFrame();
            cond.draw(graphics, images, boxX + 6, boxY - 13, boxX + 6 + cond.offsetX, boxY - 13 + cond.offsetY, cond.width, cond.height, null, null);
            cond = labels[48].currentAction().currentFrame();
            cond.draw(graphics, images, boxX + 6 + 36, boxY - 13, boxX + 6 + 36 + cond.offsetX, boxY - 13 + cond.offsetY, cond.width, cond.height, null, null);
            cond = labels[52].currentAction().currentFrame();
            cond.draw(graphics, images, boxX + 6 + 72, boxY - 13, boxX + 6 + 72 + cond.offsetX, boxY - 13 + cond.offsetY, cond.width, cond.height, null, null);
            cond = labels[67].currentAction().currentFrame();
            cond.draw(graphics, images, boxX + 6 + 72 + 32, boxY - 14, boxX + 6 + 72 + 32 + cond.offsetX, boxY - 14 + cond.offsetY, cond.width, cond.height, null, null);
            cond = whiteDigits[12].currentAction().currentFrame();
            cond.draw(graphics, images, boxX + 6 + 72 + 30 + 13, boxY - 12, boxX + 6 + 72 + 30 + 13 + cond.offsetX, boxY - 12 + cond.offsetY, cond.width, cond.height, null, null);
            Hud.drawNumber(graphics, images, player.gold, boxX + 6 + 72 + 30 + 13 + cond.width, boxY - 12, 6, 0, redDigits, Graphics.TOP | Graphics.LEFT);
            int nameX = textX + 15;
            int rowY = startY + 27;
            int listAreaH = 130;
            if (equipMode) {
                listAreaH -= 50;
            }
            // List 2 divides 110 px, or 60 px in equip mode, by the row count. That gives 18 px
            // for six rows or 20 px for three.
            int rowH = (listAreaH - 20) / visible;
            rowY += 10;
            if (bag.getList(2).size() > 0) {
                drawGreenButton(graphics, textX + 5, rowY + cursorC * rowH - 1, 127, lineHeight + 2, true, Graphics.TOP | Graphics.LEFT);
                for (int i = first; i < count && i < first + visible; i++) {
                    Item item = (Item) bag.getList(2).elementAt(i);
                    graphics.setClip(startX, startY, panelW, panelH);
                    graphics.setColor(255, 255, 255);
                    Hud.drawText(graphics, 0, item.name, nameX, rowY, Graphics.TOP | Graphics.LEFT);
                    if (mode != 11) {
                        Hud.drawText(graphics, 0, "X " + item.count, textX + 5 + 142 - 15 - 30, rowY, Graphics.TOP | Graphics.LEFT);
                    }
                    if (mode != 1) {
                        int price = mode == 12 ? item.sellPrice() : item.price;
                        Hud.drawText(graphics, 0,
                                price == -1 ? "\u4e0d\u80fd\u4ea4\u6613" : "\u5355\u4ef7:" + price,
                                nameX + 10, rowY + lineHeight, Graphics.TOP | Graphics.LEFT);
                    }
                    rowY += rowH;
                }
                graphics.setClip(startX, startY + 160, width, 35);
                graphics.setColor(255, 255, 255);
                bag.getList(2).elementAt(selectedC);
                // In equip mode the worn item's text sits above a black rule and the candidate's
                // text below it. Because both panels share one scroll state, only the longer text
                // gets the auto-scroll.
                if (equipMode) {
                    graphics.setClip(startX, startY, width, height);
                    graphics.setColor(0);
                    graphics.fillRect(startX + 20, startY + 152, width - 40, 2);
                    if (detailLines.length > textLines.length) {
                        drawTextPanel(graphics, textLines, startX + 20, startY + 160, width - 40, 35, false);
                        drawTextPanel(graphics, detailLines, startX + 20, startY + 115, width - 40, 35, true);
                    } else {
                        drawTextPanel(graphics, detailLines, startX + 20, startY + 115, width - 40, 35, false);
                        drawTextPanel(graphics, textLines, startX + 20, startY + 160, width - 40, 35, true);
                    }
                } else {
                    drawTextPanel(graphics, textLines, startX + 20, startY + 160, width - 40, 35, true);
                }
            } else {
                setTarget(startX, startY, false);
                graphics.setClip(startX, startY + 160, width, 35);
                graphics.setColor(255, 255, 255);
                if (equipMode) {
                    graphics.setClip(startX, startY, width, height);
                    graphics.setColor(0);
                    graphics.fillRect(startX + 20, startY + 152, width - 40, 2);
                    drawTextPanel(graphics, detailLines, startX + 20, startY + 115, width - 40, 35, false);
                }
            }
            drawScrollBar(graphics, rectX + rectW - 8 + 2, rectY, 8, rectH, first, count, visible);
        }
    }

    /**
     * Review page: three rows separated by dividers. Each row shows a caption, its number 1-3, a
     * colon, a Hit caption with the value i, and a fixed dash and slash pattern.
     */
    private void drawReviewPage(Graphics graphics, Condition unused, int selected, int startX, int startY) {
        int innerStartX = startX + Game.marginX + 7;
        int innerStartY = startY + Game.paddingY + 2;
        int innerWidth = width - (innerStartX - startX << 1);
        int innerHeight = height - (innerStartY - startY << 1);
        painter.drawPanel(graphics, startX, startY, width, height, Game.panelStyle, 0);

        for (int i = 0; i < 3; i++) {
            if (i != 0) {
                painter.drawDivider(graphics, innerStartX, innerStartY + i * innerHeight / 3 - 4, innerWidth);
            }

            Condition cond = labels[59].currentAction().currentFrame();
            // Rows start a sixth of the height left over after 84 px, and each row is a third of
            // the inner height apart.
            int rowY = innerStartY + (innerHeight - 84) / 6;
            if (i == selected) {
                drawGreenButton(graphics, innerStartX - 3, rowY + i * innerHeight / 3 - 1, cond.width + 6 + 15, cond.height + 2, true, Graphics.TOP | Graphics.LEFT);
            }

            cond.draw(graphics, images, innerStartX, rowY + i * innerHeight / 3, innerStartX + cond.offsetX, rowY + i * innerHeight / 3 + cond.offsetY, cond.width, cond.height, null, null);
            Hud.drawNumber(graphics, images, i + 1, innerStartX + cond.width + 1, rowY + 1 + i * innerHeight / 3, 6, 0, whiteDigits, Graphics.TOP | Graphics.LEFT);
            Condition colon = whiteDigits[12].currentAction().currentFrame();
            colon.draw(graphics, images, innerStartX + 35, rowY + i * innerHeight / 3 + 1, innerStartX + 35 + colon.offsetX, rowY + i * innerHeight / 3 + 1 + colon.offsetY,
                    colon.width, colon.height, null, null);
            Condition hit = labels[33].currentAction().currentFrame();
            hit.draw(graphics, images, innerStartX + 100, rowY + i * innerHeight / 3 + 15, innerStartX + 100 + hit.offsetX, rowY + i * innerHeight / 3 + 15 + hit.offsetY,
                    hit.width, hit.height, null, null);
            Hud.drawNumber(graphics, images, i, innerStartX + 100 + hit.width, rowY + i * innerHeight / 3 + 15, 6, 0, whiteDigits, Graphics.TOP | Graphics.LEFT);
            Condition dash = whiteDigits[13].currentAction().currentFrame();
            dash.draw(graphics, images, innerStartX + 15, rowY + i * innerHeight / 3 + 15, innerStartX + 15 + dash.offsetX, rowY + i * innerHeight / 3 + 15 + dash.offsetY,
                    dash.width, dash.height, null, null);
            dash.draw(graphics, images, innerStartX + 15 + dash.width + 1, rowY + i * innerHeight / 3 + 15, innerStartX + 15 + dash.width + 1 + dash.offsetX,
                    rowY + i * innerHeight / 3 + 15 + dash.offsetY, dash.width, dash.height, null, null);
            Condition slash = whiteDigits[11].currentAction().currentFrame();
            slash.draw(graphics, images, innerStartX + 15 + slash.width * 2 + 3, rowY + i * innerHeight / 3 + 15, innerStartX + 15 + slash.width * 2 + 3 + slash.offsetX,
                    rowY + i * innerHeight / 3 + 15 + slash.offsetY, slash.width, slash.height, null, null);
            dash.draw(graphics, images, innerStartX + 15 + dash.width * 3, rowY + i * innerHeight / 3 + 15, innerStartX + 15 + dash.width * 3 + 1 + dash.offsetX,
                    rowY + i * innerHeight / 3 + 15 + dash.offsetY, dash.width, dash.height, null, null);
            dash.draw(graphics, images, innerStartX + 15 + dash.width * 4 + 1, rowY + i * innerHeight / 3 + 15, innerStartX + 15 + dash.width * 4 + 1 + dash.offsetX,
                    rowY + i * innerHeight / 3 + 15 + dash.offsetY, dash.width, dash.height, null, null);
        }
    }

    /**
     * Talent page: either the full selected text, or the tree of seven icons with connector lines,
     * the remaining talent points and a text box in the bottom quarter.
     */
    private void drawTalentTree(Graphics graphics, Condition unused, int selected, int startX, int startY) {
        if (detailView) {
            painter.drawPanel(graphics, startX, startY, width, height, Game.panelStyle, 0);
            drawTextPanel(graphics, textLines, startX + 10, startY + 5, width - 20, height - 10, true);
            return;
        }
        int innerStartX = startX + Game.marginX + 7;
        int innerStartY = startY + Game.paddingY + 2;
        int innerWidth = width - (innerStartX - startX << 1);
        painter.drawPanel(graphics, startX, startY, width, height, Game.panelStyle, 0);
        painter.drawPanel(graphics, startX, startY + height * 3 / 4, width, height / 4, Game.panelStyle, 0);
        drawTextPanel(graphics, textLines, startX + 10, startY + 5 + height * 3 / 4, width - 20, height / 4 - 10, true);
        // Fixed pixel positions of the seven tree positions: two pairs, then a row of three
        // special slots.
        int[] slotLayoutX = {53, 105, 54, 105, 47, 79, 113};
        int[] slotLayoutY = {35, 35, 82, 82, 126, 126, 126};

        for (int i = 0; i < slots.length; i++) {
            if (i <= 3) {
                Condition statDecorator = markers[18 + i].currentAction().currentFrame();
                if (i == selected) {
                    drawGreenButton(graphics, startX + slotLayoutX[i] - 3, startY + slotLayoutY[i] - 1, statDecorator.width + 6, statDecorator.height + 2, true, Graphics.TOP | Graphics.LEFT);
                }

                statDecorator.draw(graphics, images, startX + slotLayoutX[i], startY + slotLayoutY[i], startX + slotLayoutX[i] + statDecorator.offsetX,
                        startY + slotLayoutY[i] + statDecorator.offsetY, statDecorator.width, statDecorator.height, null, null);
            } else {
                Condition statDecorator;
                // Special positions show a question-mark icon while empty and the icon for their
                // talent id (18 + id) once rolled.
                if (slots[i] == -1) {
                    statDecorator = markers[27].currentAction().currentFrame();
                } else {
                    statDecorator = markers[18 + slots[i]].currentAction().currentFrame();
                }

                if (i == selected) {
                    drawGreenButton(graphics, startX + slotLayoutX[i] - 3, startY + slotLayoutY[i] - 1, statDecorator.width + 6, statDecorator.height + 2, true, Graphics.TOP | Graphics.LEFT);
                }

                statDecorator.draw(graphics, images, startX + slotLayoutX[i], startY + slotLayoutY[i], startX + slotLayoutX[i] + statDecorator.offsetX,
                        startY + slotLayoutY[i] + statDecorator.offsetY, statDecorator.width, statDecorator.height, null, null);
            }
        }

        // The green connector lines are drawn at fixed offsets that match slotLayoutX and
        // slotLayoutY. Moving a slot means moving its lines too.
        graphics.setClip(startX, startY, width, height);
        graphics.setColor(4, 171, 35);
        graphics.fillRect(startX + 88 - 15, startY + 53, 32, 2);
        graphics.fillRect(startX + 103 - 15, startY + 55, 2, 14);
        graphics.fillRect(startX + 77 - 15, startY + 69, 54, 2);
        graphics.fillRect(startX + 77 - 15, startY + 71, 2, 11);
        graphics.drawLine(startX + 61, startY + 81, startX + 58, startY + 77);
        graphics.drawLine(startX + 64, startY + 81, startX + 67, startY + 77);
        graphics.fillRect(startX + 129 - 15, startY + 71, 2, 11);
        graphics.drawLine(startX + 113, startY + 80, startX + 110, startY + 77);
        graphics.drawLine(startX + 116, startY + 80, startX + 119, startY + 77);
        graphics.fillRect(startX + 88 - 15, startY + 100, 32, 2);
        graphics.fillRect(startX + 103 - 15, startY + 100, 2, 24);
        graphics.fillRect(startX + 71 - 15, startY + 115, 66, 2);
        graphics.fillRect(startX + 71 - 15, startY + 115, 2, 11);
        graphics.drawLine(startX + 58, startY + 125, startX + 61, startY + 122);
        graphics.drawLine(startX + 55, startY + 125, startX + 52, startY + 122);
        graphics.fillRect(startX + 103 - 15, startY + 115, 2, 11);
        graphics.drawLine(startX + 87, startY + 125, startX + 83, startY + 122);
        graphics.drawLine(startX + 90, startY + 125, startX + 93, startY + 122);
        graphics.fillRect(startX + 135 - 15, startY + 115, 2, 11);
        graphics.drawLine(startX + 119, startY + 125, startX + 116, startY + 122);
        graphics.drawLine(startX + 122, startY + 125, startX + 125, startY + 122);
        Condition title = labels[3].currentAction().currentFrame();
        title.draw(graphics, images, innerStartX + innerWidth / 4, innerStartY + title.height / 2, innerStartX + innerWidth / 4 + title.offsetX,
                innerStartY + title.height / 2 + title.offsetY, title.width, title.height, null, null);
        Condition point = labels[14].currentAction().currentFrame();
        point.draw(graphics, images, innerStartX + innerWidth * 2 / 4, innerStartY - 1, innerStartX + innerWidth * 2 / 4 + point.offsetX, innerStartY - 1 + point.offsetY,
                point.width, point.height, null, null);
        Hud.drawNumber(graphics, images, player.talentPoints, innerStartX + innerWidth * 2 / 4 + point.width + 5, innerStartY + 1, 6, 0, redDigits, Graphics.TOP | Graphics.LEFT);
        Condition detail = markers[13].currentAction().currentFrame();
        detail.draw(graphics, images, startX + 172 - detail.width, startY + 153 - detail.height, startX + 172 - detail.width + detail.offsetX,
                startY + 153 - detail.height + detail.offsetY, detail.width, detail.height, null, null);
        painter.drawDivider(graphics, innerStartX, innerStartY + detail.height + 6, innerWidth);
    }

    /**
     * Prayer page: a title, a 2 by 2 grid of entries 76 px and 27 px apart, each with its icon 30
     * px to the left, and a description box in the bottom quarter.
     */
    private void drawPrayerPage(Graphics graphics, Condition unused, int selected, int startX, int startY) {
        int innerStartX = startX + Game.marginX + 7;
        int innerStartY = startY + Game.paddingY + 2;
        int innerWidth = width - (innerStartX - startX << 1);
        painter.drawPanel(graphics, startX, startY, width, height, Game.panelStyle, 0);
        painter.drawPanel(graphics, startX, startY + height * 3 / 4, width, height / 4, Game.panelStyle, 0);
        Condition anchor = labels[5].currentAction().currentFrame();
        anchor.draw(graphics, images, innerStartX + innerWidth / 2, innerStartY + anchor.height / 2, innerStartX + innerWidth / 2 + anchor.offsetX,
                innerStartY + anchor.height / 2 + anchor.offsetY, anchor.width, anchor.height, null, null);
        int[] slotLayoutX = {startX + 53, startX + 53 + 76, startX + 53, startX + 53 + 76};
        int[] slotLayoutY = {startY + 51, startY + 51, startY + 51 + 27, startY + 51 + 27};

        for (int i = 0; i < slotLayoutX.length; i++) {
            Condition statDecorator = labels[63 + i].currentAction().currentFrame();
            if (i == selected) {
                drawGreenButton(graphics, slotLayoutX[i] - 3, slotLayoutY[i] - 1, statDecorator.width + 6, statDecorator.height + 2, true, Graphics.TOP | Graphics.LEFT);
            }

            statDecorator.draw(graphics, images, slotLayoutX[i], slotLayoutY[i], slotLayoutX[i] + statDecorator.offsetX, slotLayoutY[i] + statDecorator.offsetY,
                    statDecorator.width, statDecorator.height, null, null);
            anchor = markers[14 + i].currentAction().currentFrame();
            anchor.draw(graphics, images, slotLayoutX[i] - 30, slotLayoutY[i] - 4, slotLayoutX[i] - 30 + anchor.offsetX, slotLayoutY[i] - 4 + anchor.offsetY,
                    anchor.width, anchor.height, null, null);
        }

        painter.drawDivider(graphics, innerStartX, innerStartY + anchor.height + 6, innerWidth);
        drawTextPanel(graphics, textLines, startX + 10, startY + 5 + height * 3 / 4, width - 20, height / 4 - 10, true);
    }

    /**
     * Forge page: either the chosen recipe's name and materials, or a scrolling list of the nine
     * names with a description box.
     */
    private void drawForgePage(Graphics graphics, Condition unused, int startX, int startY, int count, int visible) {
        int innerStartX = startX + Game.marginX + 2;
        int innerStartY = startY + Game.paddingY + 2;
        int innerWidth = width - (innerStartX - startX << 1);
        painter.drawPanel(graphics, startX, startY, width, height, Game.panelStyle, 0);
        if (craftConfirm) {
            // The name highlight is sized from the character count times charWidth. For example,
            // four characters at 12 px give 50 px with the 2 px border.
            drawGreenButton(graphics, innerStartX + innerWidth / 2 - 1, innerStartY - 1, recipeNames[recipeIndex].length() * charWidth + 2, lineHeight + 2, true, Graphics.TOP | Graphics.HCENTER);
            Hud.drawText(graphics, 0, recipeNames[recipeIndex], innerStartX + innerWidth / 2, innerStartY, Graphics.TOP | Graphics.HCENTER);
            painter.drawDivider(graphics, innerStartX, innerStartY + lineHeight + 5, innerWidth);
            Condition cond = markers[29].currentAction().currentFrame();
            cond.draw(graphics, images, innerStartX, innerStartY + (lineHeight + 5) + 4, innerStartX + cond.offsetX, innerStartY + (lineHeight + 5) + 4 + cond.offsetY,
                    cond.width, cond.height, null, null);
            drawTextPanel(graphics, textLines, startX + innerWidth / 4, startY + 60, width - 40, 135, true);
            return;
        }
        painter.drawPanel(graphics, startX, startY + height * 3 / 4, width, height / 4, Game.panelStyle, 0);
        Condition cond = labels[4].currentAction().currentFrame();
        cond.draw(graphics, images, innerStartX + innerWidth / 2, innerStartY + cond.height / 2, innerStartX + innerWidth / 2 + cond.offsetX,
                innerStartY + cond.height / 2 + cond.offsetY, cond.width, cond.height, null, null);
        painter.drawDivider(graphics, innerStartX, innerStartY + cond.height + 6, innerWidth);
        // Six visible rows give 118 / 6 = 19 px each.
        int rowH = 118 / visible;
        int rowX = innerStartX + 32;
        int rowY = innerStartY + 23;
        drawGreenButton(graphics, rowX - 25, rowY + cursorRecipe * rowH, innerWidth - 20, rowH, true, Graphics.TOP | Graphics.LEFT);

        for (int i = scrollRecipe; i < count && i < scrollRecipe + visible; i++) {
            graphics.setClip(startX, startY, width, height);
            graphics.setColor(255, 255, 255);
            Hud.drawText(graphics, 0, recipeNames[i], innerStartX + innerWidth / 2, rowY, Graphics.TOP | Graphics.HCENTER);
            rowY += rowH;
        }

        drawScrollBar(graphics, startX + width - Game.marginX - 2, innerStartY + 22, 8, 120, scrollRecipe, count, visible);
        drawTextPanel(graphics, textLines, startX + 10, startY + 160, width - 20, 35, true);
    }

    /**
     * Draws a track and a thumb only when the list has more rows than fit. The thumb is 39 ×
     * visible / total px tall, at least 5: six of nine rows gives 26. Its top moves in proportion
     * to scroll over total - visible and is clamped to the track bottom.
     */
    private void drawScrollBar(Graphics graphics, int startX, int startY, int w, int h, int scroll, int total, int visible) {
        if (total > visible) {
            graphics.setClip(startX, startY, w, h);
            graphics.setColor(167, 131, 73);
            graphics.fillRect(startX, startY, w, h);
            graphics.setColor(Game.listColor);
            graphics.fillRect(startX + 2, startY + 2, w - 4, h - 4);
            graphics.setColor(77, 70, 51);
            graphics.drawRect(startX, startY, w - 1, h - 1);
            int sliderHeight;
            if ((sliderHeight = 39 * visible / total) < 5) {
                sliderHeight = 5;
            }

            int sliderY;
            if ((sliderY = startY + 2 + scroll * (h - 2 - sliderHeight) / (total - visible)) > startY + h - sliderHeight) {
                sliderY = startY + h - sliderHeight;
            }

            painter.drawScrollThumb(graphics, startX + 2, sliderY, total, visible);
        }
    }

    /**
     * Sizes the dialog to its widest button plus side margins, and one button height more than the
     * buttons need. It then converts the anchor and spaces the buttons evenly, highlighting the
     * selected one.
     */
    private void drawDialogButtons(Graphics graphics, Condition[] buttons, int selected, int cx, int cy, int anchor) {
        if (dialogOpen) {
            // The dialog width grows to fit the widest button, plus margins on both sides.
            int dialogWidth = (buttons[0].width + Game.marginX) * 2;

            for (int i = 0; i < buttons.length - 1; i++) {
                if (dialogWidth < (buttons[i + 1].width + Game.marginX) * 2) {
                    dialogWidth = (buttons[i + 1].width + Game.marginX) * 2;
                }
            }

            // Every row is sized from the first button's height. For example, two 14 px buttons
            // with paddingY 6 give 3 × 16 + 12 = 60 px.
            int dialogHeight = (buttons.length + 1) * (buttons[0].height + 2) + Game.paddingY * 2;
            int boxX = cx - ((anchor & Graphics.RIGHT) != 0 ? dialogWidth : (anchor & Graphics.HCENTER) != 0 ? dialogWidth >> 1 : 0);
            int boxY = cy - ((anchor & Graphics.BOTTOM) != 0 ? dialogHeight : (anchor & Graphics.VCENTER) != 0 ? dialogHeight >> 1 : 0);
            painter.drawPanel(graphics, boxX, boxY, dialogWidth, dialogHeight, Game.panelStyle, 0);
            int centerX = boxX + (dialogWidth >> 1);
            int rowY = boxY + Game.marginY;
            int offsetY = (dialogHeight - (Game.marginY << 1)) / (buttons.length + 1);

            for (int i = 0; i < buttons.length; i++) {
                rowY += offsetY;
                if (i == selected) {
                    drawGreenButton(graphics, centerX - buttons[i].width / 2 - 3, rowY - buttons[i].height / 2 - 1, buttons[i].width + 6, buttons[i].height + 1, true, Graphics.TOP | Graphics.LEFT);
                }

                // Frames with no offset are centered by hand. Frames with an offset are drawn at
                // the row center and rely on that offset for placement.
                if (buttons[i].offsetX == 0 && buttons[i].offsetY == 0) {
                    buttons[i].draw(graphics, images, centerX - buttons[i].width / 2, rowY - buttons[i].height / 2, centerX - buttons[i].width / 2 + buttons[i].offsetX,
                            rowY - buttons[i].height / 2 + buttons[i].offsetY, buttons[i].width, buttons[i].height, null, null);
                } else {
                    buttons[i].draw(graphics, images, centerX, rowY, centerX + buttons[i].offsetX, rowY + buttons[i].offsetY, buttons[i].width, buttons[i].height, null, null);
                }
            }
        }
    }

    /**
     * Draws lines at 23 px spacing, clipped to the box. If they are taller than the box and scroll
     * is true, it runs the shared auto-scroll: wait 2000 ms, move 3 px per call to the bottom,
     * wait 1500 ms, jump back to the top and repeat.
     */
    private void drawTextPanel(Graphics graphics, String[] lines, int x, int y, int w, int h, boolean scroll) {
        // For example, four lines are 92 px. In a 35 px box the text scrolls up to 57 px, taking
        // 19 calls.
        int textHeight = lines.length * (lineHeight + 5);
        graphics.setClip(x - 1, y - 1, w + 1, h + 1);
        graphics.setColor(255, 255, 255);
        if (textHeight > h) {
            drawTextLines(graphics, lines, 0, lines.length, x, y - textScroll, lineHeight + 5, Display.font);
            if (scroll) {
                // The show* methods set scrollPending, which arms the start delay here on the next
                // frame and restarts the cycle for the new text.
                if (scrollPending) {
                    scrollTimer.duration = 2000L;
                    scrollTimer.reset();
                    scrollTimer.start();
                    scrollPending = false;
                    scrollDone = false;
                }

                if (!scrollPending && !scrollDone && scrollTimer.remaining() == 0L) {
                    textScroll += 3;
                    if (textScroll > textHeight - h) {
                        textScroll = textHeight - h;
                        scrollPending = false;
                        scrollDone = true;
                        scrollTimer.duration = 1500L;
                        scrollTimer.reset();
                        scrollTimer.start();
                    }
                }

                // After the bottom pause, jump back to the top. The next call arms the start delay
                // again.
                if (scrollTimer.remaining() == 0L && scrollDone) {
                    scrollPending = true;
                    textScroll = 0;
                }
            }
        } else {
            drawTextLines(graphics, lines, 0, lines.length, x, y, lineHeight + 5, Display.font);
        }
    }

    /**
     * Draws count lines from startIndex, clamping to the array. A line that matches neither prefix
     * keeps the color left by the line before it, or the caller's color.
     */
    private static void drawTextLines(Graphics graphics, String[] lines, int startIndex, int count, int x, int y, int lineHeight, Font font) {
        graphics.setFont(font);
        int lineOffset = 0;
        int index;
        int endIndex = Math.min((index = Math.max(startIndex, 0)) + count, lines.length);

        for (; index < endIndex; index++) {
            // suit lines are drawn in green, lines starting with a space in white
            if (lines[index].startsWith("\u5957\u88c5")) {
                graphics.setColor(65280);
            } else if (lines[index].startsWith(" ")) {
                graphics.setColor(16777215);
            }

            Display.drawText(graphics, 0, lines[index], x, y + lineOffset * lineHeight, Graphics.TOP | Graphics.LEFT);
            lineOffset++;
        }
    }

    /**
     * Raises one attribute by one point while free points remain. When none are left, including
     * when it was called with none, it opens the confirm dialog 20 px up and left of the pointer,
     * above and to its right.
     */
    private void spendPoint(int attribute) {
        if (player.freePoints > 0) {
            switch (attribute) {
                case 0:
                    player.setStrength(player.strength + 1);
                    player.freePoints = player.freePoints - 1;
                    break;
                case 1:
                    player.setEngineering(player.engineering + 1);
                    player.freePoints = player.freePoints - 1;
                    break;
                case 2:
                    player.setConstitution(player.constitution + 1);
                    player.freePoints = player.freePoints - 1;
                    break;
                case 3:
                    player.setWillpower(player.willpower + 1);
                    player.freePoints = player.freePoints - 1;
                    break;
                default:
                    break;
            }
        }

        if (player.freePoints == 0) {
            openDialog(new Condition[]{labels[15].currentAction().currentFrame(), labels[62].currentAction().currentFrame()}, targetX - 20, targetY - 20, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * Rerolls special positions 4-6 with three different talent ids from MathUtil.random(4, 8). It
     * copies them to the player and resets all five special talent levels to 0.
     */
    private void rollSpecialStats() {
        for (int slot = 4; slot < 7; slot++) {
            // The slot is cleared before drawing so its own old id does not block it. Later slots
            // still hold old ids, so position 4 cannot take an id that 5 or 6 held before.
            slots[slot] = -1;
            int randomIndex;
            do {
                randomIndex = MathUtil.random(4, 8);
            } while (isSlotUsed(randomIndex));

            slots[slot] = randomIndex;
        }

        player.firstTalent = slots[4];
        player.secondTalent = slots[5];
        player.thirdTalent = slots[6];
        player.setTalentCombo(0);
        player.setTalentBlink(0);
        player.setTalentArmorBreak(0);
        player.setTalentReckless(0);
        player.setTalentRevenge(0);
    }

    /**
     * Checks only the special positions 4-6, the ones rollSpecialStats fills.
     */
    private boolean isSlotUsed(int value) {
        for (int i = 4; i < 7; i++) {
            if (value == slots[i]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Writes the snapshot back, undoing any points spent since setMode(0) or the last saveStats.
     */
    private void restoreStats() {
        player.setStrength(savedStrength);
        player.setEngineering(savedEngineering);
        player.setConstitution(savedConstitution);
        player.setWillpower(savedWillpower);
        player.freePoints = savedPoints;
    }

    /**
     * Makes the current attributes the new undo point, after the player confirms spending.
     */
    private void saveStats() {
        savedStrength = player.strength;
        savedEngineering = player.engineering;
        savedConstitution = player.constitution;
        savedWillpower = player.willpower;
        savedPoints = player.freePoints;
    }

    /**
     * Restarts menuIcons[1] from frame 0 to play once; update advances it.
     */
    public final void startIconAnim() {
        menuIcons[1].setFrame(0);
        menuIcons[1].setLoopCount(1);
        menuIcons[1].reset();
        menuIcons[1].start();
    }

    /**
     * Draws the two shop choices in a 100 by 70 panel. Rows are a third of the inner height apart,
     * starting half a row above the first step. The text clip is set to a fixed 240 by 320 area.
     */
    private void drawOptionList(Graphics graphics, int x, int y) {
        painter.drawPanel(graphics, x, y, width, height, Game.panelStyle, 0);
        int rowH = (height - (Game.marginY << 1)) / 3;
        int rowY = y + Game.marginY - (rowH >> 1);
        graphics.setFont(Display.font);

        for (int i = 0; i < 2; i++) {
            rowY += rowH;
            if (i == optionIndex) {
                drawGreenButton(graphics, x + (width >> 1), rowY, width - 20, rowH + 1, true, Graphics.TOP | Graphics.HCENTER);
            }

            graphics.setColor(16777215);
            graphics.setClip(0, 0, 240, 320);
            Hud.drawText(graphics, 0, options[i], x + (width >> 1), rowY + 1, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Draws the two prompt options in the same layout as drawOptionList.
     */
    private void drawConfirmOptionsLabel(Graphics graphics, int x, int y) {
        painter.drawPanel(graphics, x, y, width, height, Game.panelStyle, 0);
        int rowH = (height - (Game.marginY << 1)) / 3;
        int rowY = y + Game.marginY - (rowH >> 1);
        graphics.setFont(Display.font);

        for (int i = 0; i < 2; i++) {
            rowY += rowH;
            if (i == optionIndex) {
                drawGreenButton(graphics, x + (width >> 1), rowY, width - 20, rowH + 1, true, Graphics.TOP | Graphics.HCENTER);
            }

            graphics.setColor(16777215);
            graphics.setClip(0, 0, 240, 320);
            Hud.drawText(graphics, 0, options[i], x + (width >> 1), rowY + 1, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Starts a shop session for the given stock. It hides the menu and any dialog or prompt, shows
     * the buy or sell choice with one option preselected and clears all list positions. The mode
     * is set later, when a choice is confirmed.
     */
    public final void openShop(Inventory inventory, boolean openBuy) {
        shopBag = inventory;
        options = new String[]{"\u8d2d\u4e70", "\u5356\u51fa"};
        dialogOpen = false;
        menuVisible = false;
        messageOpen = false;
        tradeVisible = true;
        purchaseOpen = true;
        optionIndex = openBuy ? 0 : 1;
        width = 100;
        height = 70;
        listTab = 0;
        selectedA = 0;
        selectedB = 0;
        selectedC = 0;
        scrollA = 0;
        scrollB = 0;
        scrollC = 0;
        cursorA = 0;
        cursorB = 0;
        cursorC = 0;
    }

    /**
     * Shows a two-option prompt that hides the menu. Confirming runs leftListener for the first
     * option or rightListener for the second through the navigator.
     */
    public final void openConfirm(String leftOption, String leftListener, String rightOption, String rightListener) {
        yesAction = leftListener;
        noAction = rightListener;
        options = new String[]{leftOption, rightOption};
        dialogOpen = false;
        menuVisible = false;
        tradeVisible = false;
        messageOpen = true;
        messageOnlyOk = false;
        optionIndex = 0;
        width = 100;
        height = 70;
    }
}
