/*
 * Draws a camera-facing textured quad that steps through an array of textures, one per update
 * call, as a frame animation. Either constructor builds or duplicates a Mesh, keeps its Appearance
 * and textures, and leaves the sprite hidden and stopped. setPlaying(true, n) shows it and
 * restarts from frame 0, and update swaps the texture, counts finished passes and hides the sprite
 * again after n passes. The static dot, cross, length and normalize helpers work on float arrays
 * and are also used by BoundingRay.
 */
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * 动画精灵类
 */
public class AnimatedSprite
{
	  /**
	   * Index of the next texture update will apply; reaching frameCount marks the end of a pass.
	   */
	  private int currentFrame = 0;
	  private int frameCount = 0;
	  private boolean playing = false;
	  /**
	   * loopsDone counts finished passes and is compared against maxLoops, which setPlaying sets.
	   */
	  private int loopsDone = 0;
	  private int maxLoops;
	  private Camera camera = null;
	  private boolean alignToCamera;
	  private Mesh mesh = null;
	  private Texture2D[] textures = null;
	  private Appearance appearance = null;
	  /**
	   * Translation added to the mesh on each update that shows a frame; setPlaying(true) zeroes
	   * it.
	   */
	  private float[] offset;

	  public AnimatedSprite()
	  {
	  }

	  // =========================================================
	  // 创建无图文动画精灵
	  // =========================================================
	  public AnimatedSprite(Image2D[] frames, Camera cam, float sz, Projectile p)
	  {
			alignToCamera = true;
			offset = new float[3];
			loopsDone = 0;
			maxLoops = 1;

			camera = cam;

			// 创建顶点
			short[] vertices =
			{
				-1, -1, 0,
				1, -1, 0,
				1, 1, 0,
				-1, 1, 0
			};

			// The four corners of a square from -1 to 1 in X and Y, stored as shorts.
			VertexArray vertexArray = new VertexArray(vertices.length / 3, 3, 2);
			vertexArray.set(0, vertices.length / 3, vertices);

			// 创建纹理坐标
			short[] texCoords =
			{
				0, 1,
				1, 1,
				1, 0,
				0, 0
			};

			// t is 1 on the bottom corners (y = -1) and 0 on the top ones, with s running 0 to 1
			// from left to right.
			VertexArray texelArray = new VertexArray(texCoords.length / 2, 2, 2);
			texelArray.set(0, texCoords.length / 2, texCoords);

			// 创建顶点缓冲区
			VertexBuffer vertexBuffer = new VertexBuffer();
			// The 0.25 scale turns the ±1 shorts into ±0.25 before any mesh scaling.
			vertexBuffer.setPositions(vertexArray, 0.25f, null);
			vertexBuffer.setTexCoords(0, texelArray, 1.0f, null);

			// Strip order 1, 2, 0, 3 gives triangles (1,2,0) and (2,0,3), which together cover the
			// whole square.
			int[] indicies       = { 1, 2, 0, 3 };
			int[] stripLengths   = { 4 };

			TriangleStripArray stripArray = new TriangleStripArray(indicies, stripLengths);

			// frames must hold at least one element, because textures[0] is read below.
			frameCount = frames.length;
			currentFrame = 0;

			// 创建纹理
			textures = createTextures(frames, frameCount);

			// 创建外观属性
			Texture2D texture = textures[currentFrame];

			appearance = new Appearance();

			// ALPHA blending lets transparent texels of each frame show the scene behind the quad.
			CompositingMode cm = new CompositingMode();
			cm.setBlending(CompositingMode.ALPHA);
			appearance.setCompositingMode(cm);

			appearance.setTexture(0, texture);

			// 创建网格
			mesh = new Mesh(vertexBuffer, stripArray, appearance);

			// Halving sz combines with the 0.25 position scale: sz = 4 gives a scale of 2 and
			// corners at ±0.5, so the quad ends up sz/4 units wide.
			sz *= 0.5f;

			mesh.scale(sz, sz, sz);

			// 修正方向
			mesh.postRotate(-90, 1, 0, 0);

			// Alignment is only registered here; update has to call align for it to take effect.
			if (camera != null)
				mesh.setAlignment(camera, Node.Z_AXIS, null, Node.NONE);
			
			// 禁止捡取
			mesh.setPickingEnable(false);

			// 默认不播放
			setPlaying(false, 0);
	  }

	  // =========================================================
	  // 创建带图文动画精灵
	  // =========================================================
	  public AnimatedSprite(Mesh m, Texture2D[] tex, Camera cam, Projectile p)
	  {
		  alignToCamera = true;
		  offset = new float[3];
		  loopsDone = 0;
		  maxLoops = 1;

		  currentFrame = 0;
		  textures = tex;
		  frameCount = textures.length;

		  // 复制网格
		  mesh = (Mesh)m.duplicate();

		  // 得到外观
		  appearance = mesh.getAppearance(0);
		  // Shows the first frame at once, so tex must be non-empty.
		  appearance.setTexture(0, textures[currentFrame]);

		  // 得到摄像机
		  camera = cam;

		  if (camera != null)
		      mesh.setAlignment(camera, Node.Z_AXIS, null, Node.NONE);
		  
		  // 禁止捡取
		  mesh.setPickingEnable(false);

		  // 默认不播放
		  setPlaying(false, 0);
	  }

	  // =========================================================
	  // 创建纹理数组
	  // =========================================================
	  private static Texture2D[] createTextures(Image2D[] frames, int numFrames)
	  {
		  // Entries whose source image is null stay null, and numFrames must not exceed
		  // frames.length.
		  Texture2D[] textures = new Texture2D[numFrames];

		  for (int i=0; i< numFrames; i++)
		  {
			 if (frames[i] != null)
			 {
	             textures[i] = new Texture2D(frames[i]);
	             // Nearest filtering, clamped edges and REPLACE, so texel colour and alpha are
	             // used as they are instead of being mixed with the vertex colour.
	             textures[i].setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_NEAREST);
	             textures[i].setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);
	             textures[i].setBlending(Texture2D.FUNC_REPLACE);
			 }
			 else
				 System.out.println("Image " + i + " is null");
		  }

		  return textures;
	  }

	  // =========================================================
	  // 设置位置
	  // =========================================================
	  public final void setPosition(float x, float y, float z)
	  {
		  mesh.setTranslation(x, y, z);
	  }

	  // =========================================================
	  // 播放或暂停播放
	  // =========================================================
	  public final void setPlaying(boolean state, int loops)
	  {
		  // Stopping only hides the mesh; currentFrame, loopsDone and offset keep their values
		  // until the next start.
		  playing = state;

		  if (playing)
		  {
			  // loops is the number of passes; 0 acts like 1 because the check runs only after the
			  // first pass ends.
			  maxLoops = loops;
			  loopsDone = 0;
			  mesh.setRenderingEnable(true);
			  currentFrame = 0;
			  offset[0] = offset[1] = offset[2] = 0.0f;
		  }
		  else
			  mesh.setRenderingEnable(false);
	  }

	  // =========================================================
	  // 更新动画
	  // =========================================================
	  public final void update()
	  {
		  // Each call while playing either shows one frame or closes a pass. With 3 frames and
		  // maxLoops 2, calls 1–3 show frames 0, 1 and 2; call 4 sees currentFrame 3, sets
		  // loopsDone to 1 and rewinds; calls 5–7 show the frames again; call 8 makes loopsDone 2
		  // and stops. A pass-closing call changes no texture and skips the offset move.
		  if (playing)
		  {
			  // 根据摄像机定位矩形
			  if (alignToCamera)
			  {
				  if (camera != null)
					  mesh.align(camera);
			  }

			  // 是否超出帧索引
			  if (currentFrame >= frameCount)
			  {
				  loopsDone++;

				  // 超出循环次数
				  if (loopsDone >= maxLoops)
				  {
					  setPlaying(false, 0);
				  }
				  else
					  currentFrame = 0;

				  return;
			  }
			  else
			  {
				  appearance.setTexture(0, textures[currentFrame]);

				  currentFrame++;
			  }

			  // 移动动画
			  if (offset[0] != 0 || offset[1] != 0 || offset[2] != 0)
			  {
				  // Reads the current translation and writes back translation plus offset, so the
				  // movement builds up frame by frame.
				  float[] loc = new float[3];
				  mesh.getTranslation(loc);
				  loc = new float[] {loc[0] + offset[0], loc[1] + offset[1], loc[2] + offset[2]};
				  setPosition(loc[0], loc[1], loc[2]);
			  }
		  }
	  }

	  // =========================================================
	  // 获得模型数据
	  // =========================================================
	  public final Mesh getMesh()
	  {
		  return mesh;
	  }

	  // =========================================================
	  // 返回标记
	  // =========================================================
	  public final boolean isPlaying()
	  {
		  return playing;
	  }
	  
	  // =========================================================
	  // 取得纹理数组
	  // =========================================================
	  public final Texture2D[] getTextures()
	  {
		  return textures;
	  }
	  
	  // =========================================================
	  // 用于帧数修正
	  // =========================================================
	  public final void finish()
	  {
		  // Parks currentFrame at the end before stopping, because setPlaying(false) alone leaves
		  // it where it was.
		  currentFrame = frameCount;
		  setPlaying(false, 0);
	  }
	  
	  public final void setCurrentFrame(int frames)
	  {
		  // No range check: a value at or past frameCount makes the next update close a pass, and
		  // a negative value makes the texture lookup throw.
		  currentFrame = frames;
	  }
	  
	  public final int getFrameCount()
	  {
		  return frameCount;
	  }
	  
	  public final void resetLoopCount(int currentLoop)
	  {
		  // With -1, the next pass end raises the count only to 0, so one more pass than maxLoops
		  // plays before the sprite stops.
		  loopsDone = -1;
	  }
	  
	  // =========================================================
	  // 三维向量点乘
	  // =========================================================
	  public static float dot(float[] v1, float[] v2)
	  {
		  // Mismatched lengths throw ArithmeticException; any matching length is accepted.
		  if (v1.length != v2.length)
		  {
			  throw new ArithmeticException();
		  }

		  float result = 0;

		  for (int i=0; i<v1.length; i++)
		  {
			  result += v1[i] * v2[i];
		  }

		  return result;
	  }

	  // =========================================================
	  // 三维向量叉乘
	  // =========================================================
	  public static float[] cross(float[] v1, float[] v2)
	  {
		  // Only 3-component vectors are accepted; the result is v1 × v2 in right-handed order.
		  if ((v1.length != 3) || (v2.length != 3))
		  {
			  throw new ArithmeticException();
		  }

		  float result[] = new float[3];

		  result[0] = v1[1] * v2[2] - v1[2]*v2[1];
		  result[1] = v1[2] * v2[0] - v1[0]*v2[2];
		  result[2] = v1[0] * v2[1] - v1[1]*v2[0];

		  return result;
	  }

	  // =========================================================
	  // 三维向量长度
	  // =========================================================
	  public static float length(float[] v1)
	  {
		  // Euclidean length of a vector of any size; an empty array gives 0.
		  float result = 0;

		  for (int i=0; i<v1.length; i++)
		  {
			  result +=  v1[i] * v1[i];
		  }

		  return (float)Math.sqrt(result);
	  }

	  // =========================================================
	  // 三维向量归一化
	  // =========================================================
	  public static float[] normalize(float[] v1)
	  {
		  // A zero-length vector divides 0 by 0, so every component comes out NaN.
		  float len = length(v1);
		  float[] result = new float[v1.length];

		  for (int i=0; i<result.length; i++)
		  {
			  result[i] = v1[i] / len;
		  }

		  return result;
	  }
}
