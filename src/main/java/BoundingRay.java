// =========================================================
// 单位元鼠标面碰撞测试线类
// =========================================================
public class BoundingRay 
{
	  // 头
	  public float[] origin;

	  // 步长
	  private float length;

	  // 方向
	  private float[] direction;

	  // 最小点
	  private float[] boxMin;

	  // 最大点
	  private float[] boxMax;

	  /**
	   * Both argument constructors set this to true; the no-argument constructor leaves it false,
	   * so intersects rejects rays made that way.
	   */
	  private boolean valid;

	  public BoundingRay()
	  {
	  }

	  // =========================================================
	  // 从两个点构造
	  // =========================================================
	  public BoundingRay(float[] vorigin, float[] vend)
	  {
		  // origin ends up as the caller's own array, so later changes to vorigin move this ray as
		  // well.
		  origin  = new float[3];
		  boxMin = new float[3];
		  boxMax = new float[3];
		  valid = true;

		  origin = vorigin;

		  float[] v = new float[3];
		  v[0] = vend[0] - vorigin[0];
		  v[1] = vend[1] - vorigin[1];
		  v[2] = vend[2] - vorigin[2];

		  // length is the distance between the two points and direction is the unit vector from
		  // origin to end; equal points give a NaN direction.
		  length = AnimatedSprite.length(v);
		  direction = AnimatedSprite.normalize(v);

		  // 计算盒子
		  boxMin[0] = (vorigin[0] > vend[0]) ? vend[0] : vorigin[0];
		  boxMin[1] = (vorigin[1] > vend[1]) ? vend[1] : vorigin[1];
		  boxMin[2] = (vorigin[2] > vend[2]) ? vend[2] : vorigin[2];

		  // boxMin and boxMax hold the per-axis minimum and maximum of the two end points, an
		  // axis-aligned box that encloses the segment.
		  boxMax[0] = (vorigin[0] < vend[0]) ? vend[0] : vorigin[0];
		  boxMax[1] = (vorigin[1] < vend[1]) ? vend[1] : vorigin[1];
		  boxMax[2] = (vorigin[2] < vend[2]) ? vend[2] : vorigin[2];
	  }

	  // =========================================================
	  // 从一个点和方向向量来构造
	  // =========================================================
	  public BoundingRay(float[] vorigin, float[] vdirection, float len)
	  {
		  origin  = new float[3];
		  boxMin = new float[3];
		  boxMax = new float[3];
		  valid = true;

		  origin = vorigin;

		  // vdirection does not need unit length, because it is normalized here; only len sets how
		  // far away the end point lies.
		  direction = AnimatedSprite.normalize(vdirection);

		  length = len;

		  float[] ends = new float[3];
		  ends[0] = vorigin[0] + direction[0] * length;
		  ends[1] = vorigin[1] + direction[1] * length;
		  ends[2] = vorigin[2] + direction[2] * length;

		  // 计算盒子
		  boxMin[0] = (vorigin[0] > ends[0]) ? ends[0] : vorigin[0];
		  boxMin[1] = (vorigin[1] > ends[1]) ? ends[1] : vorigin[1];
		  boxMin[2] = (vorigin[2] > ends[2]) ? ends[2] : vorigin[2];

		  boxMax[0] = (vorigin[0] < ends[0]) ? ends[0] : vorigin[0];
		  boxMax[1] = (vorigin[1] < ends[1]) ? ends[1] : vorigin[1];
		  boxMax[2] = (vorigin[2] < ends[2]) ? ends[2] : vorigin[2];
	  }

	  // =========================================================
	  // 碰撞测试
	  // =========================================================
	  public final boolean intersects(BoundingRay ray)
	  {
		  // 如果不是直线
		  if(!ray.valid || !valid)
		  {
			  return false;
		  }

		  // 只比较水平方向: 对方的起点高度对齐到本射线
		  float[] difference = new float[3];
		  difference[0] = ray.origin[0] - origin[0];
		  difference[1] = 0.0f;
		  difference[2] = ray.origin[2] - origin[2];

		  float u;
		  float v;

		  // 测试两个3D线的交点
		  float[] n = AnimatedSprite.cross(direction, ray.direction);
		  // denom is |n|², which is zero for parallel directions; no single crossing exists then,
		  // so false is returned.
		  float denom = AnimatedSprite.dot(n, n);

		  if(0.0f == denom)
		  {
			  return false;
		  }

		  // 使用Cramer's 定理
		  float[] cross  = AnimatedSprite.cross(difference, ray.direction);
		  float[] cross2 = AnimatedSprite.cross(difference, direction);

		  // u and v are the parameters of the closest points of the two lines, each a determinant
		  // of difference, the other direction and n divided by |n|². Because the directions are
		  // unit vectors, each parameter is a distance from its own origin, and the checks keep
		  // both points inside their segments.
		  u = AnimatedSprite.dot(cross , n) / denom;

		  if((u > length) || (u < 0.0f))
		  {
			  return false;
		  }

		  v = AnimatedSprite.dot(cross2, n) / denom;

		  if((v > ray.length) || (v < 0.0f))
		  {
			  return false;
		  }

		  return true;
	  }

	  // =========================================================
	  // 取得碰撞盒
	  // =========================================================
	  public final float[] getBoxMin()
	  {
		  return boxMin;
	  }

	  public final float[] getBoxMax()
	  {
		  return boxMax;
	  }

	  // 反余弦的多项式近似
	  public static double arccos(double x)
	  {
	    // Input is clamped to [-1, 1]. The polynomial in |x| times sqrt(1 - |x|) approximates
	    // arccos(|x|). For example, x = 0 gives 1.5707288, x = 1 gives 0 and x = -1 gives pi.
	    if(x>1.0) x =  1.0;
	    if(x<-1.0) x = -1.0;
	    double negate = x < 0 ? 1 : 0;
	    x = Math.abs(x);
	    double ret = -0.0187293;
	    ret *= x;
	    ret += 0.074261;
	    ret *= x;
	    ret -= 0.212114;
	    ret *= x;
	    ret += 1.5707288;
	    ret *= Math.sqrt(1.0-x);
	    // When negate is 1 this flips the sign of ret, so the result is pi minus ret; when negate
	    // is 0, ret passes through unchanged.
	    ret = ret - 2 * negate * ret;
	    return negate * 3.141592653589793 + ret;
	  }
}
