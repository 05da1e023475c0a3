/*
 * Loads the robot model for one scene unit, detaching node 42 from the file's World to serve as
 * both node and rootNode, and turns it 180 degrees. The first robot built is kept in a static
 * field, and later builds pass its mesh together with their own to SceneBase.copyVertexData. reset
 * clears that field so the next build becomes the first again.
 */
import java.io.IOException;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.SkinnedMesh;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

/**
 * 机器人
 */
public final class RobotUnit extends SceneBase
{
	public static final int[][] boneIndices =
	{
		{9,6},
		{0,8},
		{0,8},
		{0,8},
		{0,8}
	};
	
	private static SceneBase robotInstance = null;
	private AnimatedSprite sprite = null;
	
	public Node build(World world) 
	{
		Object3D[] objects = null;
		
		// 加载模型
		try
		{
			String model_file = "/res/role/robot.m3g";
			objects = Loader.load(model_file);
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
		
		// 找出虚拟世界
		World world2 = null;
		
		// A failed load leaves objects null, and a file without a World leaves world2 null; either
		// case throws below.
		for (int i=0; i<objects.length; i++)
		{
			Object3D o = objects[i];

			if (o instanceof World)
				world2 = (World)o;
		}
		
		// 取出网格
		node = (Node)world2.find(42);
		
		// 从原始世界删除
		world2.removeChild(node);
		
		// 设置数据
		rootNode = node;
		
		// 如果已经存在模型则复制顶点数据
		if (robotInstance != null)
			SceneBase.copyVertexData((Mesh)robotInstance.getNode(), (Mesh)node);
		
		// 取得骨骼
		Group g = ((SkinnedMesh)node).getSkeleton();
		Transform t = new Transform();

		g.find(36);

		// 转向朝向
		world.getTransformTo(node, t);
		
		// A w of 0 makes transform treat this as a direction, so any translation in t is ignored.
		float[] nvector1 = {0,1,0,0};
		t.transform(nvector1);
		
		node.postRotate(180, nvector1[0], nvector1[1], nvector1[2]);
		
		// 记录第一个模型
		if (robotInstance == null)
			robotInstance = this;
		
		return node;
	}

	// =========================================================
	// 释放资源
	// =========================================================
	public void reset()
	{
		super.reset();

		robotInstance = null;
		sprite = null;
	}
	
	public AnimatedSprite getSprite()
	{
		return null;
	}
}
