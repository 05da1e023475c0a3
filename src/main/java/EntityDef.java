/**
 * 实体数据类,有自己的逻辑
 */
public final class EntityDef 
{
	/*
	================================================
	数据区
	================================================
	*/
	
	// 实体名/映像名
	public String name; // 昵称
	public String modelPath; // 映像名
	public String label; // 标识
	public String tag;
	public String description; // 实体描述
	public float scale; // 整体缩放
	public GameObject player; // 玩家的坦克
	public SceneObject[] parts;
	public MovementLimit[] nodes;
	
	/*
	================================================
	运行时数据区
	================================================
	*/	

	// 状态
	private int state = 0;
	
	public boolean unlocked = false;
	
	// 敌军波次
	public int waveIndex = 0;
	/**
	 * Indexed by waveIndex through getCurrentWave, which does no bounds check.
	 */
	public Wave[] waves; // 本关的各波敌军
	public int[] unpickableMeshIds; // 不可拾取的网格ID
	
	// 滚动动画:包括效果和浮层
	public ScrollAnimation[] effects; // 滚动动画对象1
	public ScrollAnimation[] overlays; // 滚动动画对象2
	public int color = 0xFF000000; // 实体附加颜色
	
	/*
	================================================
	基本方法
	================================================
	*/
	
	// 重置
	public final void reset()
	{
		int i;
		
		// Both arrays may be null, but a null entry inside either one throws.
		if (effects != null)
		{
			for (i=0; i<effects.length; i++)
			{
				effects[i].reset();
			}
		}

		if (overlays != null)
		{
			for (i=0; i<overlays.length; i++)
			{
				overlays[i].reset();
			}
		}
		
		// Restores the same colour value the field starts with.
		color = 0xFF000000;
	}

	// 更新
	public final void update()
	{
		Wave f = getCurrentWave();
		
		// 计算边界
		if (nodes != null)
		{
			// Moves the first node's mesh to the current wave's position raised by 3 on Y, then
			// refreshes its bounds. waves must be set and positions must hold at least three
			// values.
			nodes[0].mesh.setTranslation(f.positions[0], f.positions[1] + 3, f.positions[2]);
			nodes[0].updateBounds();
		}
	}

	/*
	================================================
	功能方法
	================================================
	*/
	
	// 取得当前波次
	public final Wave getCurrentWave()
	{
		return waves[waveIndex];
	}
}
