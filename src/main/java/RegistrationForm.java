/*
 * Shows a single registration screen with the phone ID and a serial-number field. setPhoneId must
 * run before OK, because OK derives the expected serial from that ID and a fixed digit string and
 * compares it with the typed text, ignoring case. On a match it appends a record to a record
 * store, loads sounds and opens the menu screen. Guide switches to the guide form, Exit releases
 * the menu images and ends the MIDlet, and generateSerial builds a 12-letter random string.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/*
 * 注册界面
 */
public final class RegistrationForm extends Form implements CommandListener
{
	// 当前实例指针
	private static RegistrationForm instance = null;
	
	// 界面对象:  
	//phoneIdItem:  显示机器码
	//serialField:  输入的序列号
	public TextField serialField = null;
	/**
	 * Holds the phone ID passed to setPhoneId; the expected serial is derived from it, and it is
	 * null until that call.
	 */
	private String pendingSerial = null;
	private Command okCommand = null;
	private Command guideCommand = null;
	private Command exitCommand = null;
	private StringItem phoneIdItem = null;
	
	public static RegistrationForm getInstance()
	{
		if (instance == null)
			instance = new RegistrationForm();
		
		return instance;
	}
	
	private RegistrationForm()
	{
		super("Registration");

		// 构建界面
		phoneIdItem = new StringItem("Phone ID: ", null);
		append(phoneIdItem);
		
		serialField = new TextField("Serial Number:", null, 50, TextField.ANY);
		append(serialField);

		GameMIDlet.getInstance().getDisplay().setCurrentItem(serialField);
		
		okCommand = new Command("OK", Command.SCREEN, 1);
		addCommand(okCommand);

		guideCommand = new Command("Guide", Command.SCREEN, 2);
		addCommand(guideCommand);
		
		exitCommand = new Command("Exit", Command.SCREEN, 3);
		addCommand(exitCommand);
		
		// 指定命令监听对象
		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		if (command == okCommand)
		{
			// os is a constant, so the same digit string is picked on every press.
			String os = "ae";

			String keyNokia = "659427890900";
			String keyBenQ = "648612974357";
			String keyCaro = "157863430925";
			String keyNew  = "167670150880";

		    String keyName = null;
		    
		    if (os.equals("ca"))
			{
			    keyName = keyCaro;
			}
			else if (os.equals("os"))
			{
			    keyName = keyNokia;
			}
			else if (os.equals("bs"))
			{
			    keyName = keyBenQ;
			}
			else if (os.equals("ae"))
			{
			    keyName = keyNew;
			}
		    
			//---------------- GEN RESULT ----------------
			String success = "";
			String merged  = "";

			String sub_a  = "";
			String sub_b  = "";

			String input_serial = pendingSerial;

			input_serial = input_serial.toLowerCase();

			// Pairs character i with its mirror from the end, and sub_a gets their integer
			// average. For "abcd", i=0 averages 'a' (97) and 'd' (100) to 'b' and i=1 averages 'b'
			// and 'c' to 'b', giving "bb". The middle character of an odd-length ID is never used.
			for(int i=0; i < (input_serial.length())/2; i++)
			{
			        char li = (char)((input_serial.charAt(i) + input_serial.charAt(input_serial.length()-1-i)) / 2);
			        sub_a += li;
			}

			for(int j=0; j < (input_serial.length())/2; j++)
			{
			        // sub_b gets 'a' plus half the absolute difference of the same pair; for
			        // "abcd" that is 'b' (3/2 = 1), then 'a' (1/2 = 0).
			        char li = (char)('a' + Math.abs((input_serial.charAt(j) - input_serial.charAt(input_serial.length()-1-j))) / 2);
			        sub_b += li;
			}

			// Interleaves the two halves, giving "bbba" for "abcd"; merged is always twice half
			// the ID length.
			for(int k=0; k < sub_a.length(); k++)
			{
			        merged += sub_a.charAt(k);
			        merged += sub_b.charAt(k);
			}

			// Adds digit l of the chosen string to each character unless the sum passes 122 ('z').
			// For example, 'b' (98) + 5 gives 'g', while 'x' (120) + 5 keeps 'x'. merged must not
			// be longer than the digit string, or substring throws.
			for(int l=0; l < merged.length(); l++)
			{
			        char tmp = merged.charAt(l);
			        
		    	        String sub = null;
		    	        sub = keyName.substring(l,l+1);
		 
			        if(( (int)tmp+Integer.parseInt(sub) ) > 122 )
			                success += (char)((int)tmp);
			        else
		    	                success += (char)((int)tmp+Integer.parseInt(sub));
			}

			//-------------- SERIAL CHECK --------------
			if(!success.equals(serialField.getString().toLowerCase()))
			{
				setTitle("Invalid SN!");
				return;
			}
	    	
	    	// 保存注册标记
	    	try 
	    	{
	    		// The two specific exceptions below are subclasses of RecordStoreException, so
	    		// they have to be caught before it.
	    		RecordStore rs = null;
	    		
	    		// Opens the store, creating it if absent, and appends a new record on every
	    		// successful OK; failures are only printed and the menu still opens.
	    		rs = RecordStore.openRecordStore("M3GWORKSREGCODEDB", true);

	    		byte[] record = null;
	    		
	    		record = "SAMPLEUSER".getBytes();
	    		
	        	rs.addRecord(record, 0, record.length); 
	        	rs.closeRecordStore();
	        	
	    	} 
	    	catch (RecordStoreFullException e) 
	    	{
	    		e.printStackTrace();
	    	}
	    	catch (RecordStoreNotFoundException e) 
	    	{
	    		e.printStackTrace();
	    	}
	    	catch (RecordStoreException e) 
	    	{
	    		e.printStackTrace();
	    	}			

			SoundManager.getInstance().loadSounds();

			GameMenuCanvas.getInstance().showScreen(0, -1);
		}
		else if (command == guideCommand)
			GameMIDlet.getInstance().getDisplay().setCurrent(GuideForm.getInstance());
		else if (command == exitCommand)
		{
			try 
			{
				GameMenuCanvas.releaseImages();
				// destroyApp may throw; notifyDestroyed below runs either way.
				GameMIDlet.getInstance().destroyApp(false);
			} 
			catch (MIDletStateChangeException e) 
			{
				e.printStackTrace();
			}
			GameMIDlet.getInstance().notifyDestroyed();
		}
	}
	
	// 显示机器码
	public final void setPhoneId(String phoneId)
	{
		pendingSerial = phoneId;
		phoneIdItem.setText(phoneId);
	}

	public static final String generateSerial()
	{
	    //-------- RND RESULT --------
	    String temp = "";

	    RandomHelper rnd = new RandomHelper();
	    for(int i=0; i < 12; i++)
	    {
	            // Each of the 12 characters is 'a' offset by the value from nextIndex(25).
	            int Ra = 'a' + rnd.nextIndex(25); //最小值+rnd(区间)
	            StringBuffer buf = new StringBuffer();
	            buf = buf.append((char)Ra);
	            temp += buf;
	    }
	    
	    return temp;
	}
}
