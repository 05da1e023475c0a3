import java.util.TimerTask;

public final class CountdownTask extends TimerTask
{
    private int count = 501;
    
    public CountdownTask(int count)
    {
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
