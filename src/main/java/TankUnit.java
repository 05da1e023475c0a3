/*
 * Builds a tank unit by taking mesh 23 from tank.m3g, wrapping it in a new Group at the origin and
 * turning it 180 degrees about Y. attach then adds that group to the world hidden and unpickable,
 * and gives it a light effect sprite as a child. build must run before attach, because attach
 * casts node to Group. The first mesh loaded is kept statically and reset clears it.
 */
import java.io.IOException;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

/**
 * 坦克
 */
public final class TankUnit extends SceneBase
{
	/**
	 * The first tank mesh built; later builds pass it to SceneBase.copyVertexData, and reset sets
	 * it back to null.
	 */
	private static Mesh sharedMesh          = null;
	
	private AnimatedSprite sprite           = null;

	public Node build(World world) 
	{
		Object3D[] objects = null;
		
		// 加载模型
		try
		{
			String model_file = "/res/role/tank.m3g";
			objects = Loader.load(model_file);
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
		
		// 找出虚拟世界
		World world2 = null;
		
		for (int i=0; i<objects.length; i++)
		{
			Object3D o = objects[i];

			if (o instanceof World)
				world2 = (World)o;
		}
		
		// 取出网格
		Mesh mesh = (Mesh)world2.find(23);
		
		// 从原始世界删除
		world2.removeChild(mesh);
		
		// 如果已经存在模型则复制顶点数据
		if (sharedMesh != null)
			SceneBase.copyVertexData(sharedMesh, mesh);
		
		// 创建父节点
		Group group = new Group();
		
		// 加入父节点
		group.addChild(mesh);
		
		// 网格位于父节点原点
		mesh.setTranslation(0, 0, 0);
		
		// 设置节点
		this.node = group;
		
		// 同时保存mesh的引用
		rootNode = mesh;
				
		// 转向朝向
		mesh.postRotate(180, 0, 1, 0);
		
		// 记录第一个模型
		if (sharedMesh == null)
			sharedMesh = mesh;

		// node is the wrapping group, while rootNode keeps the mesh inside it.
		return node;
	}
	
	public void attach(World world)
	{
		// 加入场景
		world.addChild(getNode());

		// 隐藏模型
		node.setRenderingEnable(false);

		// 禁止坦克模型捡取
		node.setPickingEnable(false);

		Camera camera = SceneView.getInstance().getCamera();
		
		// 创建灯光
		sprite = EffectManager.getInstance().spawnEffect(camera, 1);

		float sprite_size = 0.5f;
		
		// scale multiplies the effect mesh's current scale by 0.5. As a child of the group, the
		// sprite then moves and turns with the tank, offset 0.63 up and 1.1 along -Z.
		sprite.getMesh().scale(sprite_size, sprite_size, sprite_size);
		((Group)node).addChild(sprite.getMesh());

		// 场景初始化时定位灯光
		sprite.getMesh().translate(0, 0.63f, -1.1f);		
	}
	
	public AnimatedSprite getSprite()
	{
		return sprite;
	}
	
	// =========================================================
	// 释放资源
	// =========================================================
	public void reset()
	{
		super.reset();

		sharedMesh = null;
		sprite = null;
	}
}
