/*
 * Keeps a circular queue of 60 key events, each a kind (0 press, 1 release) with a character. Key
 * handlers add to the queue and nextChar() removes from it in order. Every method that touches the
 * shared indexes is synchronized on the instance. When multiTap is set, digit presses edit buffer
 * instead of being queued, cycling through the letters parsed from the '^'-separated spec.
 */
package app.game;

import z.playw.ibomber.Mid;

public final class KeyInput
{
    // <editor-fold defaultstate="collapsed" desc="Fields">
    public byte keyKind;
    public char currentChar;
    private int lastKey = -1;
    public boolean enabled = true;
    public boolean repeatEnabled = true;
    public boolean ready = false;
    public StringBuffer buffer;
    private long lastTapTime;
    private char[][] keyTable;
    private short readIndex;
    private short writeIndex;
    private byte[] kindQueue;
    private char[] charQueue;
    private boolean multiTap = false;
    private int maxLength = 0;
    private int tapIndex = 0;
    // </editor-fold>


    public KeyInput(String spec)
    {
        parseKeyTable(spec);
    }

    /**
     * Expects splitString to return at least ten parts, one per digit key. A null part gives that
     * key no letters.
     */
    private void parseKeyTable(String spec)
    {
        char[][] table = new char[10][];
        String[] parts = GameCanvas.splitString(spec, '^');

        for (int i = 0; i < table.length; ++i)
        {
            String part;
            if ((part = parts[i]) != null)
            {
                table[i] = new char[part.length()];

                for (int j = 0; j < part.length(); ++j)
                {
                    table[i][j] = part.charAt(j);
                }
            }
            else
            {
                table[i] = new char[0];
            }
        }

        init(table, 60);
        multiTap = false;
        tapIndex = 0;
        buffer = null;
    }



    /**
     * Drops all pending events by moving the read index up to the write index.
     */
    public final synchronized void reset()
    {
        readIndex = writeIndex;
        ready = false;
    }



    private void init(char[][] table, int capacity)
    {
        keyTable = table;
        writeIndex = 0;
        readIndex = 0;
        kindQueue = new byte[capacity];
        charQueue = new char[capacity];
        ready = false;
    }

    /**
     * Returns '\b' when the queue is empty, the same value Mid.mapKey uses for an unmapped key.
     * keyKind and currentChar keep the last event read.
     */
    public final synchronized char nextChar()
    {
        if (!ready)
        {
            return '\b';
        }

        keyKind = kindQueue[readIndex];
        currentChar = charQueue[readIndex];
        advance();
        return currentChar;
    }

    public final synchronized void onKeyPressed(int keyCode)
    {
        if (!enabled)
        {
            return;
        }

        if (multiTap)
        {
            onKeyRepeat(keyCode);
            return;
        }

        int digit;

        // keyToDigit() gives an index into "0123456789*#". Example: keyCode 42 gives 10, which is
        // '*'.
        if ((digit = keyToDigit(keyCode)) != -1)
        {
            push((byte) 0, "0123456789*#".charAt(digit));
        }
        else
        {
            char mapped;

            if ((mapped = Mid.mapKey(keyCode)) == '\b')
            {
                return;
            }

            push((byte) 0, mapped);
        }
    }

    public final synchronized void onKeyReleased(int keyCode)
    {
        // Release events are queued only when repeat is enabled and multi-tap is off.
        if (!this.repeatEnabled | multiTap)
        {
            return;
        }

        int digit;

        if ((digit = keyToDigit(keyCode)) != -1)
        {
            push((byte) 1, "0123456789*#".charAt(digit));
        }
        else
        {
            char mapped;

            if ((mapped = Mid.mapKey(keyCode)) == '\b')
            {
                return;
            }

            push((byte) 1, mapped);
        }
    }

    private synchronized void onKeyRepeat(int keyCode)
    {
        int digit;

        if ((digit = keyToDigit(keyCode)) != -1)
        {
            cycleKey(digit);
        }
        else
        {
            char mapped;

            if ((mapped = Mid.mapKey(keyCode)) != '\b')
            {
                push((byte) 0, mapped);
            }
        }
    }

    /**
     * Returns 0 to 9 for the digit keys, 10 for '*' and 11 for '#', or -1 for any other key code.
     */
    private static int keyToDigit(int keyCode)
    {
        switch (keyCode)
        {
            case 35:
                return 11;
            case 42:
                return 10;
            case 48:
                return 0;
            case 49:
                return 1;
            case 50:
                return 2;
            case 51:
                return 3;
            case 52:
                return 4;
            case 53:
                return 5;
            case 54:
                return 6;
            case 55:
                return 7;
            case 56:
                return 8;
            case 57:
                return 9;
            default:
                return -1;
        }
    }

    private void cycleKey(int key)
    {
        long now = System.currentTimeMillis();

        // Only keys 0 to 9 have table rows, so '*' and '#' (10 and 11) are ignored here. buffer
        // must be set before multi-tap input.
        if (key >= 0 && key < keyTable.length && keyTable[key].length > 0)
        {
            // A new letter starts when the key changes, 1000 ms have passed or the key has one
            // letter. Otherwise the last letter is replaced: "abc" tapped four times quickly gives
            // a, b, c, then a.
            if (key != lastKey || lastTapTime + 1000L <= now || keyTable[key].length <= 1)
            {
                tapIndex = 0;

                if (buffer.length() >= maxLength)
                {
                    buffer.deleteCharAt(maxLength - 1);
                }
            }
            else
            {
                deleteLast();
                tapIndex = (tapIndex + 1) % keyTable[key].length;
            }

            buffer.append(keyTable[key][tapIndex]);
            lastTapTime = now;
            lastKey = key;
        }
    }

    private void deleteLast()
    {
        if (buffer.length() > 0)
        {
            buffer.deleteCharAt(buffer.length() - 1);
        }
    }

    /**
     * Writes at writeIndex and wraps it to 0 at capacity.
     */
    private void push(byte kind, char value)
    {
        kindQueue[writeIndex] = kind;
        charQueue[writeIndex] = value;
        ++writeIndex;

        if (writeIndex == charQueue.length)
        {
            writeIndex = 0;
        }

        ready = true;
    }

    private void advance()
    {
        ++readIndex;

        if (readIndex == charQueue.length)
        {
            readIndex = 0;
        }

        // The queue counts as empty only when the read index catches up with the write index.
        ready = readIndex != writeIndex;
    }
}
