/*
 * Scripted step animation for the current level's player vehicle and fade color, advanced one step
 * per update until finished is set. Negative types fade the level color: -1 steps the alpha down
 * from 0xFF to 0x00, -2 steps it up. Types 1 to 6 move the player 0.2 along +x, -x, +y, -y, +z or
 * -z, 7 and 8 turn it and scroll the background, and 9 plays a fixed six-step manoeuvre. A
 * non-null vertexColor is a start position placed on the first update, and reset rewinds
 * everything so the same object can play again.
 */
import javax.microedition.m3g.Background;

public final class ScrollAnimation
{
    /**
     * Selects the branch in update; any other value does nothing past the first-call setup.
     */
    public int type = 0;
    
    private float[] vertexColor = null;
    
    /**
     * Used only by type -1, on its first update, as an initial left turn.
     */
    private float delta = 0.0f;
    
    /**
     * Limit compared against elapsed; for types 1 to 6 it is a distance, since elapsed grows 0.2
     * per 0.2 moved.
     */
    private float duration = 0.0f;
    
    /**
     * A value of -1 marks the first update, which does the one-time setup.
     */
    private float elapsed = -1.0f;
    
    public boolean finished = false;
    
    /**
     * Current ARGB fade value; the fade tables only recognise the values they step through.
     */
    private int color = 0;
    
    public ScrollAnimation()
    {
    }
    
    public ScrollAnimation(int type, float[] vertexColor, float delta, float duration)
    {
        this.type = type;
        this.vertexColor = vertexColor;
        this.delta = delta;
        this.duration = duration;
        if(type == -1)
        {
            color = 0xFF000000;
        }
        else if(type == -2)
        {
            color = 0x00000000;
        }
    }
    
    public final void update()
    {
        if(finished)
        {
            return;
        }
        
        // The cast throws ClassCastException if the level's player is not a PlayerVehicle.
        PlayerVehicle pv = (PlayerVehicle)LevelManager.getInstance().getCurrentLevel().player;
        // Only on the first fade-out step: a delta of 0 resets the player's transform, a positive
        // delta resets it and then turns left by delta, and a negative delta leaves it alone.
        if(elapsed == -1.0f && type == -1)
        {
            if(delta == 0.0f)
            {
                pv.resetTransform();
            }
            else if(delta > 0.0f)
            {
                pv.resetTransform();
                pv.turnLeft(delta);
            }
        }
        // With a start position, the first call copies it in place into the player's position
        // array and returns without stepping; elapsed becomes 0, so this never runs again before
        // reset.
        if(elapsed == -1.0f && vertexColor != null)
        {
            pv.getPosition()[0] = vertexColor[0];
            pv.getPosition()[1] = vertexColor[1];
            pv.getPosition()[2] = vertexColor[2];
            elapsed = 0.0f;
            return;
        }
        if(type == -2)
        {
            // fade in to opaque
            color = nextColor(type);
            elapsed += 1.0f;
            LevelManager.getInstance().getCurrentLevel().color = color;
            // Fade-in ends once the alpha byte is FF, which also matches 0xFF8F0000 from the
            // second table. From 0 it takes 8 calls: 00, 11, 33, 55, 77, 99, BB, DD, FF.
            if((color & 0xFF000000) == 0xFF000000)
            {
                finished = true;
            }
            return;
        }
        else if(type == -1)
        {
            // fade out to transparent
            color = nextColor(type);
            elapsed += 1.0f;
            LevelManager.getInstance().getCurrentLevel().color = color;
            // Fade-out ends at exactly zero after 8 calls from 0xFF000000: DD, BB, 99, 77, 55, 33,
            // 11, 00.
            if(color == 0x00000000)
            {
                finished = true;
            }
            return;
        }
        else if(type == 1)
        {
            pv.moveBy(new float[]{0.2f,0,0});
            elapsed += 0.2f;
            // Without a start position elapsed begins at -1, so duration 1 takes about ten steps;
            // with one it begins at 0 and takes about five. Float sums of 0.2 can add one step.
            if(elapsed >= duration)
            {
                finished = true;
            }
            return;
        }
        else if(type == 2)
        {
            pv.moveBy(new float[]{-0.2f,0,0});
            elapsed += 0.2f;
            if(elapsed >= duration)
            {
                finished = true;
            }
            return;
        }
        else if(type == 3)
        {
            pv.moveBy(new float[]{0,0.2f,0});
            elapsed += 0.2f;
            if(elapsed >= duration)
            {
                finished = true;
            }
            return;
        }
        else if(type == 4)
        {
            pv.moveBy(new float[]{0,-0.2f,0});
            elapsed += 0.2f;
            if(elapsed >= duration)
            {
                finished = true;
            }
            return;
        }
        else if(type == 5)
        {
            pv.moveBy(new float[]{0,0,0.2f});
            elapsed += 0.2f;
            if(elapsed >= duration)
            {
                finished = true;
            }
            return;
        }
        else if(type == 6)
        {
            pv.moveBy(new float[]{0,0,-0.2f});
            elapsed += 0.2f;
            if(elapsed >= duration)
            {
                finished = true;
            }
            return;
        }
        else if(type == 7)
        {
            float theta = pv.turnRight(1.0f);
            Background bgd = LevelManager.getInstance().getWorld().getBackground();
            if(bgd != null)
            {
                // Shifts the background crop by theta times cropWidth/60, so a theta of 60 moves
                // one full crop width. For example, cropWidth 240 and theta 1 give dx 4; the int
                // cast truncates, so a cropWidth below 60 gives 0.
                int dx = (int)(theta * (bgd.getCropWidth() / 60.0f));
                bgd.setCrop(bgd.getCropX() + dx, bgd.getCropY(), bgd.getCropWidth(), bgd.getCropHeight());
            }
            elapsed += 1.0f;
            if(elapsed >= duration)
            {
                finished = true;
            }
            return;
        }
        else if(type == 8)
        {
            float theta = pv.turnLeft(1.0f);
            Background bgd = LevelManager.getInstance().getWorld().getBackground();
            if(bgd != null)
            {
                int dx = (int)(theta * (bgd.getCropWidth() / 60.0f));
                // Mirror of type 7: turns left and moves the crop window the other way.
                bgd.setCrop(bgd.getCropX() - dx, bgd.getCropY(), bgd.getCropWidth(), bgd.getCropHeight());
            }
            elapsed += 1.0f;
            if(elapsed >= duration)
            {
                finished = true;
            }
            return;
        }
        else if(type == 9)
        {
            // elapsed is the step index. Cases 0 to 5 repeat the same tilt, turn, drop and
            // direction call, and case 6 finishes. Without a start position the first index is -1,
            // which matches no case and only advances.
            int i = (int)elapsed;
            elapsed += 1;
            switch(i)
            {
                case 0:
                    pv.tiltUp(50);
                    pv.turnLeft(60);
                    pv.moveBy(new float[]{0,-0.15f,0});
                    pv.directionVector(2,1);
                    break;
                case 1:
                    pv.tiltUp(50);
                    pv.turnLeft(60);
                    pv.moveBy(new float[]{0,-0.15f,0});
                    pv.directionVector(2,1);
                    break;
                case 2:
                    pv.tiltUp(50);
                    pv.turnLeft(60);
                    pv.moveBy(new float[]{0,-0.15f,0});
                    pv.directionVector(2,1);
                    break;
                case 3:
                    pv.tiltUp(50);
                    pv.turnLeft(60);
                    pv.moveBy(new float[]{0,-0.15f,0});
                    pv.directionVector(2,1);
                    break;
                case 4:
                    pv.tiltUp(50);
                    pv.turnLeft(60);
                    pv.moveBy(new float[]{0,-0.15f,0});
                    pv.directionVector(2,1);
                    break;
                case 5:
                    pv.tiltUp(50);
                    pv.turnLeft(60);
                    pv.moveBy(new float[]{0,-0.15f,0});
                    pv.directionVector(2,1);
                    break;
                case 6:
                    finished = true;
                    break;
            }
            return;
        }
    }
    
    public final void reset()
    {
        // Only progress is rewound; type, vertexColor, delta and duration stay, so the next update
        // redoes the first-call setup.
        elapsed = -1.0f;
        finished = false;
        if(type == -1)
        {
            color = 0xFF000000;
        }
        else if(type == -2)
        {
            color = 0x00000000;
        }
    }
    
    /**
     * Writes the next fade value into the color field and also returns it. A color not in the
     * chosen table is left unchanged.
     */
    private int nextColor(int type)
    {
        if(type == -1)
        {
            switch(color)
            {
                case 0x99000000:
                {
                    color = 0x77000000;
                    break;
                }
                case 0xBB000000:
                {
                    color = 0x99000000;
                    break;
                }
                case 0xDD000000:
                {
                    color = 0xBB000000;
                    break;
                }
                case 0xFF000000:
                {
                    color = 0xDD000000;
                    break;
                }
                case 0x11000000:
                {
                    color = 0x00000000;
                    break;
                }
                case 0x33000000:
                {
                    color = 0x11000000;
                    break;
                }
                case 0x55000000:
                {
                    color = 0x33000000;
                    break;
                }
                case 0x77000000:
                {
                    color = 0x55000000;
                    break;
                }
            }
        }
        else if(type == -2)
        {
            // Checked on every step, so this picks the table anew each call. The else table keeps
            // 0x8F in the red byte and climbs the same alpha steps; both tables accept 0 as a
            // start.
            if(GameLoop.getInstance().getProgress() == 1)
            {
                switch(color)
                {
                    case 0x99000000:
                    {
                        color = 0xBB000000;
                        break;
                    }
                    case 0xBB000000:
                    {
                        color = 0xDD000000;
                        break;
                    }
                    case 0xDD000000:
                    {
                        color = 0xFF000000;
                        break;
                    }
                    case 0x00000000:
                    {
                        color = 0x11000000;
                        break;
                    }
                    case 0x11000000:
                    {
                        color = 0x33000000;
                        break;
                    }
                    case 0x33000000:
                    {
                        color = 0x55000000;
                        break;
                    }
                    case 0x55000000:
                    {
                        color = 0x77000000;
                        break;
                    }
                    case 0x77000000:
                    {
                        color = 0x99000000;
                        break;
                    }
                }
            }
            else
            {
                switch(color)
                {
                    case 0x998F0000:
                    {
                        color = 0xBB8F0000;
                        break;
                    }
                    case 0xBB8F0000:
                    {
                        color = 0xDD8F0000;
                        break;
                    }
                    case 0xDD8F0000:
                    {
                        color = 0xFF8F0000;
                        break;
                    }
                    case 0x00000000:
                    {
                        color = 0x118F0000;
                        break;
                    }
                    case 0x118F0000:
                    {
                        color = 0x338F0000;
                        break;
                    }
                    case 0x338F0000:
                    {
                        color = 0x558F0000;
                        break;
                    }
                    case 0x558F0000:
                    {
                        color = 0x778F0000;
                        break;
                    }
                    case 0x778F0000:
                    {
                        color = 0x998F0000;
                        break;
                    }
                }
            }
        }
        return color;
    }
}
