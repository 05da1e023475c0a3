/*
 * Keeps a static pool of TankUnit objects for the current level. loadModels builds
 * poolSizes[level] units and attachToWorld adds them to a World, hidden. spawn hands out a free
 * unit for a kind-11 object, and deactivateAll returns every unit to the free state. A priority of
 * 0 marks a free unit and 1 a taken one, and releaseAll resets each unit and empties its slot.
 */
import javax.microedition.m3g.World;

/**
 * 场景物件池类
 */
public final class UnitPool 
{
	private static UnitPool instance;
	public static SceneBase[] units = null;
	
	/**
	 * One pool size per level index; a level index outside 0–5 throws in loadModels.
	 */
	private static final int[] poolSizes = 
	{
		5,
		5,
		5,
		5,
		5,
		5
	};
	
	public static UnitPool getInstance() 
	{
	    if(instance == null)
	    {
	    	instance = new UnitPool();
	    }
	    
	    return instance;
	}	
	
	private UnitPool() {}

	// =========================================================
	// 加载模型
	// =========================================================
	public static void loadModels(World world)
	{
		// 确保没有残留的对象
		units = null;

		int current_level = LevelManager.getInstance().getCurrentIndex();
		
		// A size of 0 leaves units null, and the other methods then do nothing.
		if(poolSizes[current_level] != 0)
		{
			units = new SceneBase[poolSizes[current_level]];
			
			for (int i=0; i<poolSizes[current_level]; i++)
			{
				TankUnit new_unit = new TankUnit();
				units[i] = new_unit;
				new_unit.build(world);
			}
		}
	}
	
	// =========================================================
    // 装入虚拟世界
    // =========================================================
	public static void attachToWorld(World world)
	{
		if(units != null)
		{
			for(int i=0; i<units.length; i++)
			{
				((TankUnit)units[i]).attach(world);
			}
		}
	}
	
	// =========================================================
	// 释放所有对象
	// =========================================================
	public static void releaseAll()
	{
		if (units != null)
		{
			for (int i=0; i<units.length; i++)
			{
				units[i].reset();
				// The array itself stays, holding nulls, so loadModels must run again before spawn
				// or deactivateAll reads the slots.
				units[i] = null;
			}
		}
	}
	
	// =========================================================
	// 提取对象
	// =========================================================
	public static SceneBase spawn(GameObject state)
	{		
		switch (state.getKind())
		{
			// ---------------------------
			// 坦克
			case 11:
			
			{
				if (units != null)
				{
					for (int i=0; i<units.length; i++)
					{
						// Takes the first free unit; when every unit is taken, or for any other
						// kind, null is returned.
						if (units[i].priority == 0)
						{
							state.setNode(units[i]);
							
							units[i].setState(state);
							units[i].setUserData(state);
							
							units[i].getNode().setRenderingEnable(true);
							units[i].getNode().setPickingEnable(true);

							units[i].priority = 1;
							
							return units[i];
						}
					}
				}	
			}
			break;

		}

		return null;
	}

	// =========================================================
	// 回收所有对象
	// =========================================================
	public static void deactivateAll()
	{
		if (units != null)
		{
			for (int i=0; i<units.length; i++)
			{
				if (units[i].priority != 0)
				{
					units[i].priority = 0;
					
					// Unlinks the unit and its GameObject in both directions before hiding the
					// unit.
					if (units[i].getState() != null)
					{
						units[i].getState().setNode(null);
						units[i].setState(null);
					}

					units[i].setUserData(null);
					units[i].getNode().setRenderingEnable(false);
					units[i].getNode().setPickingEnable(false);
				}
			}
		}
	}
}
