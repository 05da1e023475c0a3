/*
 * Timer step for Menu's closing text: each run lowers the scroll offset by one and redraws, and it
 * cancels once the text stops overflowing or the count runs out.
 */
import java.util.TimerTask;

public final class EndTextScrollTask extends TimerTask
{
    private int count = 501;
    
    public EndTextScrollTask(int count)
    {
        // Stored one higher because run decrements before its zero check, so a count of n allows n
        // + 1 scroll steps at most (0 gives one).
        this.count = count + 1;
    }
    
    public final void run()
    {
        count--;
        Menu.getInstance().scrollOffset--;
        Menu.getInstance().draw();
        if(!Menu.getInstance().overflowBottom || count == 0)
        {
            this.cancel();
        }
    }
    
}
