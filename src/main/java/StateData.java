/**
 * 游戏数据类
 *
 */
public final class StateData 
{
	/*
	================================================
	属性数据
	================================================
	*/

	// 基本属性
	public float speed;				// 移动速度

	// 属性
	public boolean visible = true;	// 是否可见
	/**
	 * Only visible starts true; every other flag starts false. The id fields start at -1.
	 */
	public boolean solid = false;	// 是否固定
	public boolean locked = false;	// 是否锁定
	public boolean selected = false;// 是否选中
	public boolean hidden = false;	// 是否隐藏
	
	public int type;				// 类型

	/*
	================================================
	触发数据
	================================================
	*/

	public int targetId = -1; // 触发id值

	public int parentId = -1; // 父id值

	/*
	================================================
	链接数据
	================================================
	*/	
	
	public int ownerId = -1; // 父链接id值
	
	/*
	================================================
	其他数据
	================================================
	*/	

	// 占用的格点
	public int[][][] grid;
	
	// 实际大小
	public int sizeX, sizeY, sizeZ;
	
	// 求取最小距离
	public float minDistance = 2147483647;
}
