/*
 * Holds the game's state and runs as a background thread. run loads the options, stage records and
 * treasure counts from the record store, raises ready, then every 50 ms checks finished and saves
 * whatever resultCode asks for. setScreen enters a screen, first resetting the fields that screen
 * reads before the canvas loads it. Entering play from the stage list calls startStage, which
 * reads one stage from /stages.txt into the static givens and solution. updateView runs after
 * entries: it drives the tutorial steps and calls clearStage on a solved grid, and clearStage
 * records best times that the finish and records screens turn into levels and averages.
 */
package game;

import java.io.DataInputStream;
import javax.microedition.lcdui.Display;

/**
 * Game state shared by the canvas and the loop. As a thread it loads the saved data, sets ready,
 * then serves save requests until quitting.
 */
public class GameState
extends Thread {
    static final String STORE = "sudoku";
    /**
     * Number of stages, and the exact number of comma-separated pieces load accepts from record 1.
     */
    static final int STAGES = 120;
    GameCanvas canvas = null;
    GameLoop loop = null;
    GameMidlet midlet = null;
    /**
     * Raised by run once load has returned; the test harness waits for it before pressing keys.
     */
    boolean ready = false;
    boolean handlingKey = false;
    boolean quitting = false;
    /**
     * Set together with resultCode by clearStage to ask run for a save.
     */
    boolean finished = false;
    /**
     * 1 asks for an options save; any other value (clearStage uses 3) asks for a progress save.
     */
    int resultCode = 0;
    int screen = 0;
    /**
     * Screen left by the last setScreen call; setScreen's cases use it to decide where play starts
     * and when a level change is committed.
     */
    int returnScreen = 0;
    long idleStart = -1L;

    // Play
    int stageIndex = 0;
    /**
     * Static, with 0 marking an open cell; startStage fills both arrays from one line of the stage
     * file.
     */
    static int[][] givens = new int[9][9];
    static int[][] solution = new int[9][9];
    /**
     * Six ints per cell: slot 0 holds the number shown, starting as the given, and startStage and
     * a treasure fill zero the other slots.
     */
    int[][][] cells = new int[9][9][6];
    int cursorRow = 0;
    int cursorCol = 0;
    long elapsedTicks = 0L;
    int hours = 0;
    int minutes = 0;
    int seconds = 0;
    int blinkFrame = 0;
    int selectedNumber = 0;
    boolean noteMode = false;
    boolean nothingToContinue = false;
    boolean inProgress = false;
    boolean busy = false;
    /**
     * Values set here are 0 on stage start, 1 on a wrong tutorial entry, 2 on a clear and 5 when a
     * tutorial step is done, each together with busy.
     */
    int subState = 0;
    boolean pendingCheck = false;
    boolean treasureUsed = false;
    /**
     * Treasure counts per kind, in itemNames order; these defaults stay when record 2 is missing
     * or not four bytes long.
     */
    int[] itemCounts = new int[]{1, 1, 1, 1};
    int itemIndex = 0;

    // Tutorials: inTutorial is set in stages 0..2, tutorial tells which one and tutorialStep its step
    boolean inTutorial = false;
    int tutorial = 0;
    int tutorialStep = 0;
    int stepCell = 0;

    // Menus and options
    int page = 0;
    int menuChoice = 0;
    int subMenu = 0;
    int optionIndex = 0;
    /**
     * Static on/off flags in optionNames order; options[1] gates vibration in updateView.
     * savedOptions is the copy last loaded or saved, and restoreOptions copies it back.
     */
    static int[] options = new int[]{1, 1, 1, 0};
    int[] savedOptions = new int[]{1, 1, 1, 0};

    // Stage list: pages of 20 stages, a two-tab window over the pages and three rows on a page
    int scrollRow = 0;
    int minScroll = 0;
    int maxScroll = 5;
    int scrollStep = 0;
    int[] scrollBase = new int[]{0, 1};
    int levelPos = 0;
    int levelMin = 0;
    int levelMax = 19;
    int levelStep = 0;
    /**
     * Stage indexes of the three visible rows, refilled by clampScroll from the page's first
     * stage.
     */
    int[] levels = new int[]{0, 1, 2};
    static int moveCount = 0;
    // With the canvas's bar range of totalLines - pageLines - 2, the bar spans the 17 slides
    int totalLines = 20;
    int pageLines = 1;
    int scrollMax = 0;
    /**
     * Per stage, "0" means not cleared and "1" means cleared only with treasure help. Otherwise
     * three characters hold the best clean hours, minutes and seconds, each stored as '0' plus the
     * value.
     */
    String[] stageRecords = new String[STAGES];

    // Finish screen, reward board and records
    int levelIndex = 0;
    int nextLevelIndex = 0;
    /**
     * levelFor counts how many of these clear totals are reached, giving 0 to 4 as an index into
     * levelNames.
     */
    int[] levelThresholds = new int[]{3, 30, 60, 90};
    boolean levelUp = false;
    int levelUpPhase = 0;
    int animTimer = 0;
    int[][] iconPositions = new int[3][2];
    int[] offsets = new int[2];
    boolean rolling = false;
    int pickIndex = 0;
    /**
     * Indexed by pickIndex. Entries 0 to 3 name the itemCounts kind a winning pick adds to; 4
     * fills the first six slots and adds nothing.
     */
    int[] rewardSequence = new int[]{4, 4, 4, 4, 4, 4, 0, 1, 2, 3, 0, 1};
    int completionPercent = 0;
    long averageSeconds = 0L;

    String[] menuItems = new String[]{"New Game", "Continue", "Help", "Options", "Records", "Exit"};
    String[] pauseItems = new String[]{"Resume", "Main Menu", "Exit"};
    String[] optionNames = new String[]{"Sound", "Vibration", "Mark Errors", "Candidates"};
    String[] difficultyTexts = new String[]{"Easy: stages 1 to 40, the first three teach the game.", "Normal: stages 41 to 80, fewer numbers are given.", "Hard: stages 81 to 120, for sudoku experts."};
    String[] infoTexts = new String[]{"Fill the grid so that every row, every column and every 3x3 box holds the numbers 1 to 9 once each. The given numbers cannot change. A number that clashes with another one in its row, column or box is marked. A stage is cleared when every cell is right. Clear it without treasures to keep your best time; a treasure fills in answers for you. Clearing stages raises your level, and after each clear the treasure board may give you a new treasure. Stages 1 to 3 teach the game step by step.", "Joystick or 2, 4, 6, 8: move the cursor. 1 to 9: enter a number, the same key again takes it back. 0: empty the cell. Star then a number: highlight that number. Fire on an open cell: use a treasure. Right soft key: pause menu. In the menus the joystick chooses, Fire or the left soft key confirms and the right soft key goes back. With the option Candidates on, several numbers can be noted in one cell."};
    String[] dialogMessages = new String[]{"Stage start! Fill in the grid.", "This number clashes with another one in its row, column or box.", "Stage clear!", "Use a treasure on this cell?", "", "Well done!"};
    String[] tips = new String[]{"Tip: Star and a number make that number blink.", "Tip: 0 empties a cell.", "Tip: a treasure fills in answers.", "Tip: look for rows missing one number.", "Tip: right soft key pauses the game."};
    String[][] hints = new String[][]{
        {"Move the cursor with the joystick or the keys 2, 4, 6 and 8.", "Enter the right number in this cell with the keys 1 to 9.", "Now fill in the whole grid to clear the stage."},
        {"Each row, column and box holds 1 to 9 once. Enter a right number in an open cell.", "The same key again takes a number back and 0 empties a cell. Enter another right number.", "Now fill in the whole grid to clear the stage."},
        {"Press Star, then a number: every cell holding it blinks.", "Find the missing Candidate.", "Fire on an open cell offers a treasure that fills in answers. Enter a right number.", "Move the cursor to another cell.", "Now fill in the whole grid to clear the stage."}};
    String[] itemNames = new String[]{"Cell Key", "Row Key", "Column Key", "Box Key"};
    String[] itemDescriptions = new String[]{"Fills in the cursor cell.", "Fills in the cursor's row.", "Fills in the cursor's column.", "Fills in the cursor's box."};
    String[] rewardNames = new String[]{"Cell Key!", "Row Key!", "Column Key!", "Box Key!", "Nothing this time."};
    String[] levelNames = new String[]{"Beginner", "Novice", "Skilled", "Expert", "Master"};

    public void run() {
        this.load();
        this.ready = true;
        // Polling makes the record store get written on this thread rather than the one that set
        // finished; the loop ends once quitting is set.
        while (!this.quitting) {
            if (this.finished) {
                // Cleared before saving, so a request raised while the save runs is still seen on
                // the next pass.
                this.finished = false;
                this.save(this.resultCode);
            }
            try {
                GameState.sleep(50L);
            }
            catch (Exception ignored) {}
        }
    }

    /**
     * Record 0 holds the options, 1 the stage records separated by commas, 2 the item counts.
     */
    public void load() {
        // options is static, so the values read here are what every other reader sees.
        this.readValues(0, options);
        for (int i = 0; i < STAGES; ++i) {
            this.stageRecords[i] = "0";
        }
        String[] records = GameCanvas.splitString(new String(GameCanvas.readRecordSafe(STORE, 1)), ",");
        // The length test sits in the loop condition, so a record that does not split into exactly
        // STAGES pieces leaves every stage at "0".
        for (int i = 0; i < STAGES && records.length == STAGES; ++i) {
            this.stageRecords[i] = records[i];
        }
        this.readValues(2, this.itemCounts);
        // Marks the loaded options as the saved ones, so a later restoreOptions goes back to them.
        System.arraycopy(options, 0, this.savedOptions, 0, options.length);
        this.levelIndex = this.levelFor(this.clearedStages());
        this.clampScroll();
    }

    /**
     * Code 1 saves the options, any other code the progress: stage records and item counts.
     */
    public void save(int code) {
        try {
            if (code == 1) {
                this.saveValues(0, options);
                // After a successful write, the new values become the ones restoreOptions returns
                // to.
                System.arraycopy(options, 0, this.savedOptions, 0, options.length);
                return;
            }
            StringBuffer records = new StringBuffer();
            for (int i = 0; i < STAGES; ++i) {
                // Every record is followed by a comma, the last one included.
                records.append(this.stageRecords[i]).append(",");
            }
            GameCanvas.saveRecord(STORE, 1, records.toString().getBytes());
            this.saveValues(2, this.itemCounts);
        }
        catch (Exception e) {
            // A failed write is only printed; the thread keeps running and the in-memory state is
            // unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Record id holds one byte a value; a record of another length is left unread.
     */
    void readValues(int id, int[] values) {
        byte[] b = GameCanvas.readRecordSafe(STORE, id);
        // A record of any other length, including an empty one, leaves values untouched.
        for (int i = 0; i < values.length && b.length == values.length; ++i) {
            values[i] = b[i];
        }
    }

    void saveValues(int id, int[] values) throws Exception {
        byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; ++i) {
            // Each value is cut to its low 8 bits and read back sign-extended, so only -128 to 127
            // round-trip.
            b[i] = (byte)values[i];
        }
        GameCanvas.saveRecord(STORE, id, b);
    }

    public void restoreOptions() {
        System.arraycopy(this.savedOptions, 0, options, 0, options.length);
    }

    /**
     * Enters screen n. What the screen's images depend on is set before they are loaded.
     */
    public void setScreen(int n) {
        this.returnScreen = this.screen;
        // Leaving the finish screen commits the level computed on entering it, so that screen can
        // compare the old levelIndex with nextLevelIndex.
        if (this.returnScreen == 11) {
            this.levelIndex = this.nextLevelIndex;
        }
        switch (n) {
            case 0: {
                this.idleStart = -1L;
                break;
            }
            case 3: {
                // Only arrival from screen 10 repositions the list. Each difficulty spans two
                // 20-stage pages, so subMenu 2 gives scrollRow 4, tabs {4, 5} and, through
                // clampScroll, levelPos 80.
                if (this.returnScreen != 10) break;
                this.scrollRow = this.subMenu * 2;
                this.scrollBase[0] = this.scrollRow;
                this.scrollBase[1] = this.scrollRow + 1;
                this.scrollStep = 0;
                this.clampScroll();
                moveCount = 0;
                break;
            }
            case 5: 
            case 6: {
                this.canvas.scrollTop();
                moveCount = 0;
                break;
            }
            case 7: {
                // && binds tighter than ||. A stage is loaded only when coming from the stage
                // list, or from screen 2 with nothingToContinue set; any other arrival resumes the
                // grid as it stands.
                if (this.returnScreen == 3 || this.returnScreen == 2 && this.nothingToContinue) {
                    this.startStage(this.levelPos);
                }
                break;
            }
            case 8: {
                this.menuChoice = 0;
                break;
            }
            case 11: {
                // levelUp is true only when the level after this clear differs from the still
                // uncommitted levelIndex.
                this.nextLevelIndex = this.levelFor(this.clearedStages());
                this.levelUp = this.nextLevelIndex != this.levelIndex;
                this.levelUpPhase = 0;
                this.animTimer = 0;
                // A fresh array restarts the icon animation from all-zero positions.
                this.iconPositions = new int[3][2];
                this.averageSeconds = this.averageTime();
                break;
            }
            case 12: {
                this.offsets[0] = 0;
                this.offsets[1] = 0;
                this.rolling = false;
                break;
            }
            case 13: {
                // Integer percent, rounded down: 30 cleared gives 30 * 100 / 120 = 25.
                this.completionPercent = this.clearedStages() * 100 / STAGES;
                this.averageSeconds = this.averageTime();
                break;
            }
            case 14: {
                this.itemIndex = 0;
            }
        }
        this.screen = n;
        this.canvas.loadScreen(n);
        // Plays both on a new stage and on a resume, since startStage has already set inProgress.
        if (n == 7 && this.inProgress) {
            this.canvas.playSound(4, 0);
        }
    }

    /**
     * Loads stage index from the stage data and shows the start message.
     */
    public void startStage(int index) {
        this.stageIndex = index;
        try {
            // Each line of /stages.txt holds the givens (0 for an open cell), a space and the
            // solution, 81 digits each, row by row.
            DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("/stages.txt"));
            // 163 bytes are 81 givens, a space and 81 solution digits. The stride of 164 assumes
            // each line ends in exactly one byte, so index 2 starts at byte 328.
            byte[] line = new byte[163];
            in.skipBytes(index * 164);
            in.readFully(line);
            in.close();
            for (int k = 0; k < 81; ++k) {
                // A digit character minus 48 gives its value. If the read fails, the exception is
                // printed and both arrays keep the previous stage.
                givens[k / 9][k % 9] = line[k] - 48;
                solution[k / 9][k % 9] = line[82 + k] - 48;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        this.cells = new int[9][9][6];
        for (int k = 0; k < 81; ++k) {
            this.cells[k / 9][k % 9][0] = givens[k / 9][k % 9];
        }
        this.cursorRow = 0;
        this.cursorCol = 0;
        this.elapsedTicks = 0L;
        this.treasureUsed = false;
        this.noteMode = false;
        this.selectedNumber = 0;
        this.pendingCheck = false;
        // Stages 0 to 2 are the tutorials, and tutorial also serves as the row of hints.
        this.inTutorial = index < 3;
        this.tutorial = index;
        this.tutorialStep = 0;
        this.stepCell = 0;
        this.loop.hintBlinkCount = 0;
        this.busy = true;
        this.subState = 0;
        this.inProgress = true;
    }

    public boolean isInProgress() {
        return this.inProgress;
    }

    /**
     * After every entry: marks clashes, moves a tutorial on when its step is done, and clears the
     * stage when the grid is solved.
     */
    public void updateView() {
        this.loop.checkAllConflicts();
        int[] cell = this.cells[this.cursorRow][this.cursorCol];
        // Tutorial checks run only before the last hint, which just asks for the full grid, and
        // never at tutorial 2's first step.
        if (this.inTutorial && this.tutorialStep < this.hints[this.tutorial].length - 1 && (this.tutorial != 2 || this.tutorialStep != 0)) {
            boolean done = false;
            // Movement steps end once the cursor leaves the cell where the previous step ended.
            // Tutorial 0 starts with stepCell 0, so moving from (0,0) to (0,1) gives 1 != 0.
            if (this.tutorial == 0 && this.tutorialStep == 0 || this.tutorial == 2 && this.tutorialStep == 3) {
                done = this.cursorRow * 9 + this.cursorCol != this.stepCell;
            } else if (givens[this.cursorRow][this.cursorCol] == 0 && cell[0] != 0 && cell[1] == 0) {
                done = Math.abs(cell[0]) == solution[this.cursorRow][this.cursorCol];
                if (!done) {
                    // A wrong entry holds play with subState 1 and falls through to the vibration
                    // below.
                    this.busy = true;
                    this.subState = 1;
                    this.pendingCheck = true;
                    this.canvas.playSound(7, 1);
                }
            }
            if (done) {
                ++this.tutorialStep;
                this.stepCell = this.cursorRow * 9 + this.cursorCol;
                this.busy = true;
                this.subState = 5;
                // Returning here skips the solved check for this entry.
                return;
            }
        }
        // A wrong entry takes precedence, so no solve check runs on the same call.
        if (this.busy && this.subState == 1) {
            if (options[1] == 1) {
                Display.getDisplay(this.midlet).vibrate(300);
            }
        } else if (this.loop.isSolved()) {
            this.clearStage();
        }
    }

    /**
     * Keeps the best clean time as three characters h, m, s, or "1" when a treasure helped and
     * no time is held, then asks for the progress save.
     */
    public void clearStage() {
        this.busy = true;
        this.subState = 2;
        this.inProgress = false;
        this.canvas.playSound(0, 1);
        // Ticks per second is 1000 / frameInterval in integer division. At 5 per second, 18615
        // ticks give 3723 s, which is 1 h 2 min 3 s.
        int secs = (int)(this.elapsedTicks / (1000 / GameCanvas.frameInterval));
        this.hours = secs / 3600;
        this.minutes = secs / 60 % 60;
        this.seconds = secs % 60;
        String record = this.stageRecords[this.stageIndex];
        if (!this.treasureUsed) {
            // A record shorter than three characters holds no time, so any clean clear sets one.
            // Otherwise only a strictly faster time replaces it, and a tie keeps the old one.
            if (record.length() < 3 || secs < this.recordSeconds(record)) {
                // One character per field lets recordSeconds read each field back by position,
                // with minutes and seconds up to 59.
                this.stageRecords[this.stageIndex] = new StringBuffer().append((char)(48 + this.hours)).append((char)(48 + this.minutes)).append((char)(48 + this.seconds)).toString();
            }
        } else if (record.equals("0")) {
            this.stageRecords[this.stageIndex] = "1";
        }
        // 3 selects the progress save; run writes it on its next pass.
        this.resultCode = 3;
        this.finished = true;
    }

    /**
     * Uses treasure itemIndex: 0 fills the cursor cell, 1 its row, 2 its column, 3 its box.
     */
    public void commitEntry() {
        // Decrements unconditionally, so callers must check that a treasure of this kind is left.
        this.itemCounts[this.itemIndex] = this.itemCounts[this.itemIndex] - 1;
        this.treasureUsed = true;
        for (int i = 0; i < 9; ++i) {
            for (int j = 0; j < 9; ++j) {
                boolean row = i == this.cursorRow;
                boolean col = j == this.cursorCol;
                boolean box = i / 3 == this.cursorRow / 3 && j / 3 == this.cursorCol / 3;
                // Givens are never overwritten. For itemIndex 3 with the cursor at (4, 7), the box
                // test keeps rows 3 to 5 and columns 6 to 8.
                if (givens[i][j] != 0 || !(this.itemIndex == 0 && row && col || this.itemIndex == 1 && row || this.itemIndex == 2 && col || this.itemIndex == 3 && box)) continue;
                // A new array drops whatever the cell held in slots 1 to 5.
                this.cells[i][j] = new int[6];
                this.cells[i][j][0] = solution[i][j];
            }
        }
        // Going through updateView lets a fill that completes the grid clear the stage.
        this.updateView();
    }

    /**
     * Page p of the stage list holds the 20 stages {first, last}.
     */
    public int[] pageRange(int p) {
        // Page 4 gives {80, 99}.
        return new int[]{p * 20, p * 20 + 19};
    }

    /**
     * Opens page scrollRow at its top rows.
     */
    public void clampScroll() {
        int[] range = this.pageRange(this.scrollRow);
        this.levelMin = range[0];
        this.levelMax = range[1];
        this.levelPos = this.levelMin;
        this.levelStep = 0;
        // The three visible rows become the page's first three stages, and levelPos sits on the
        // first.
        for (int i = 0; i < this.levels.length; ++i) {
            this.levels[i] = this.levelMin + i;
        }
    }

    public int clearedStages() {
        int cleared = 0;
        for (int i = 0; i < STAGES; ++i) {
            // Any record other than "0" counts, helped clears included.
            if (this.stageRecords[i].equals("0")) continue;
            ++cleared;
        }
        return cleared;
    }

    public int levelFor(int cleared) {
        int level = 0;
        // 30 cleared passes 3 and 30 but not 60, giving 2; 120 passes all four thresholds, giving
        // 4.
        while (level < this.levelThresholds.length && cleared >= this.levelThresholds[level]) {
            ++level;
        }
        return level;
    }

    public int recordSeconds(String record) {
        // Needs at least three characters: "123" gives 1 * 3600 + 2 * 60 + 3 = 3723.
        return this.parseNumber(record.substring(0, 1)) * 3600 + this.parseNumber(record.substring(1, 2)) * 60 + this.parseNumber(record.substring(2, 3));
    }

    /**
     * Mean of the recorded clean times, in seconds.
     */
    public long averageTime() {
        long total = 0L;
        int count = 0;
        for (int i = 0; i < STAGES; ++i) {
            // Helped clears ("1") and uncleared stages are left out of both the sum and the count.
            if (this.stageRecords[i].length() < 3) continue;
            total += this.recordSeconds(this.stageRecords[i]);
            ++count;
        }
        // With no timed record this returns 0 instead of dividing by zero; otherwise the mean is
        // rounded down.
        return count == 0 ? 0L : total / count;
    }

    public int parseNumber(String s) {
        // Reads only the first character, so "12" gives 1.
        return s.charAt(0) - 48;
    }

    public String formatNumber(int n) {
        return String.valueOf(n);
    }

    public String formatTwoDigits(int n) {
        // 5 gives "05" and 12 gives "12".
        return n < 10 ? "0" + n : String.valueOf(n);
    }
}
