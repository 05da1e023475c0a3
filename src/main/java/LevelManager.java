/*
 * Holds a fixed table of six level definitions and turns the selected one into a live JSR-184
 * scene. The static block builds each EntityDef and registers it through the singleton.
 * setCurrentIndex picks a level, and loadLevel loads its .map file, swaps in textures, adds
 * background and light, binds part and platform meshes, builds a collision grid from the .data
 * file and disables picking on listed meshes. During play, animatePlatforms runs each frame and
 * getBounds/getGrid expose the collision index, until unloadLevel tears the scene down. The
 * current index is shared state that nearly every method reads through getCurrentLevel.
 */
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.World;

/**
 * LevelManager - 关卡管理
 *
 * 保存6个关卡的配置，负责地图场景的加载与卸载、纹理替换、
 * 碰撞线段的空间分区网格构建、可动物件的动画以及背景图设置。
 *
 * 【地图加载】
 * loadLevel() → Loader.load(.map) → 提取World → 替换纹理 → 禁用网格拾取
 */
public final class LevelManager {
    /**
     * Created lazily by getInstance, which the static block below calls first. It is declared
     * before that block and has no initializer, so the object created there is not reset when
     * class initialization continues.
     */
    private static LevelManager instance;
    private World world;                           // JSR-184 场景根节点
    /**
     * Filled in registration order by the static block. A level's position in this Vector is the
     * index that setCurrentIndex takes and that the texture switch in loadLevel matches on.
     */
    private Vector levels = new Vector();           // 所有关卡配置列表
    /**
     * Defaults to 0 and is never range-checked. A value outside 0 to size-1 makes getCurrentLevel
     * throw ArrayIndexOutOfBoundsException from Vector.elementAt.
     */
    private int currentIndex;                      // 当前关卡索引
    /**
     * Written by loadTrackSegments and set to null by unloadLevel. When segments exist, the
     * segment extents are padded by 5 units on every side.
     */
    private float[] bounds;                        // 碰撞区域世界坐标边界 (minX, minZ, maxX, maxZ)
    /**
     * Indexed [row][col]: the row comes from Z relative to bounds[1] and the column from X
     * relative to bounds[0]. Each non-null cell lists the BoundingRay segments whose XZ bounding
     * box touches that cell. Cells no segment touches stay null.
     */
    private Vector[][] grid;                       // 空间分区加速网格
    /**
     * Built on the first loadLevel and never cleared by unloadLevel, so every level loaded
     * afterwards shares the same Background object.
     */
    private Background background;                 // JSR-184 背景
    /**
     * Edge length of a square grid cell in world units, used for both X and Z. The bounds padding
     * in loadTrackSegments is the same 5 units, which keeps segment indices inside the grid.
     */
    static final float GRID_SIZE = 5.0F;   // 网格大小（单位）

    static {
        // === 关卡0 ===
        EntityDef level;
        (level = new EntityDef()).name = "химельсдорф";
        // loadLevel hands modelPath to Loader.load. The .data path stored in label is read by
        // loadTrackSegments as the list of collision segments.
        level.modelPath = "/res/level/6.map";
        level.label = "/res/level/6.data";
        level.tag = "стандартный бой.                                                                                                      задача: уничтожить всю технику противника.";
        // description holds the path of the level's thumbnail image; nothing in this class loads
        // it.
        level.description = "/res/image2d/thumbnail_1.png";
        level.scale = 30.0F;
        // User IDs of meshes in this level's scene whose picking disableMeshPicking switches off.
        // An ID that resolves to no Mesh is skipped.
        level.unpickableMeshIds = new int[]{408, 414, 415, 416, 417, 418, 419, 422, 423, 424, 425};
        // The player belongs to the definition, so the same PlayerVehicle object is reused on
        // every load of this level. updateBots calls ensureWeapons on it and unloadLevel calls
        // dispose on it.
        level.player = new PlayerVehicle(1, "Me", 0, new float[]{1.042004F, 0.6F, 23.252354F});
        // nodes are the animated platforms. bindPlatformMeshes looks up each entry's id in the
        // loaded scene, and animatePlatforms moves or turns the resulting mesh every frame.
        level.nodes = new MovementLimit[]{new MovementLimit(430, new int[]{1, 0}, new int[]{1, 0}, new float[]{0.5F, 0.0F}, new float[]{0.125F, 0.0F})};
        // For each part, bindPartMeshes looks up the part's group value as a user ID in the loaded
        // World, stores the Mesh and then calls show.
        level.parts = new SceneObject[]{new SceneObject(427, 93, 9, new float[]{-9.8029785F, 0.0F, -4.6693115F}, null, 0, false), new SceneObject(428, 41, 4, new float[]{9.270508F, 0.0F, -21.768555F}, null, 0, false), new SceneObject(429, 31, 2, new float[]{-18.108398F, 0.0F, -6.706421F}, null, 0, false), new SceneObject(431, 31, 2, new float[]{0.39253998F, 0.0F, -15.220947F}, null, 0, false), new SceneObject(432, 41, 4, new float[]{-14.854004F, 0.0F, -16.901367F}, null, 0, false), new SceneObject(433, 93, 9, new float[]{8.820068F, 0.0F, -7.1920166F}, null, 0, false)};
        // updateBots iterates each wave's units array and skips a wave whose units is null.
        Wave wave;
        (wave = new Wave(true, 2, new float[]{11.613722F, 0.0F, 6.2705436F}, 5.0F)).units = new GameObject[]{new Turret(0, "Bot", 11, new float[]{8.987849F, 0.0F, 6.3837085F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{12.39509F, 0.0F, 6.234992F}, true, 5.0F)};
        Wave wave1;
        (wave1 = new Wave(true, 2, new float[]{-8.218355F, 0.0F, 2.9332762F}, 5.0F)).units = new GameObject[]{new Turret(0, "Bot", 11, new float[]{-7.1907005F, 0.0F, 2.3217204F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{-9.852405F, 0.0F, 2.4584293F}, true, 5.0F)};
        Wave wave2;
        (wave2 = new Wave(true, 2, new float[]{7.921727F, 0.0F, -7.180117F}, 5.0F)).units = new GameObject[]{new Turret(0, "Bot", 11, new float[]{7.921727F, 0.0F, -7.180117F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{6.24275F, 0.0F, -7.1214876F}, true, 5.0F), new Turret(2, "Bot", 11, new float[]{13.0178585F, 0.0F, -6.530951F}, true, 5.0F)};
        Wave wave3;
        (wave3 = new Wave(true, 2, new float[]{7.82375F, 0.0F, -16.671432F}, 5.0F)).units = new GameObject[]{new Turret(0, "Bot", 11, new float[]{7.82375F, 0.0F, -16.671432F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{6.0117073F, 0.0F, -16.351934F}, true, 5.0F)};
        Wave wave4;
        (wave4 = new Wave(true, 2, new float[]{-8.598546F, 0.0F, -16.843735F}, 5.0F)).units = new GameObject[]{new Turret(0, "Bot", 11, new float[]{-8.598546F, 0.0F, -16.843735F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{-13.157731F, 0.0F, -15.622088F}, true, 5.0F)};
        // updateBots walks the waves in this array order, front to back.
        level.waves = new Wave[]{wave, wave1, wave2, wave3, wave4};
        // The effect is built from the player's getSpawnPos result, so it must come after player
        // is assigned above.
        ScrollAnimation effect = new ScrollAnimation(-1, level.player.getSpawnPos(), 0.0F, 0.0F);
        level.effects = new ScrollAnimation[]{effect};
        // overlays gets a single ScrollAnimation that has no position.
        ScrollAnimation effect1 = new ScrollAnimation(-2, null, 0.0F, 0.0F);
        level.overlays = new ScrollAnimation[]{effect1};
        // Registration order fixes the index: this level becomes index 0 and matches case 0 of the
        // texture switch in loadLevel.
        getInstance().addLevel(level);
        // === 关卡1 ===
        EntityDef level1;
        (level1 = new EntityDef()).name = "малиновка";
        level1.modelPath = "/res/level/2.map";
        level1.label = "/res/level/2.data";
        level1.tag = "стандартный бой.                                                                                                      задача: уничтожить всю технику противника.";
        level1.description = "/res/image2d/thumbnail_2.png";
        level1.scale = 20.0F;
        level1.unpickableMeshIds = new int[]{434, 435, 436, 437, 438, 439, 440, 441, 442, 443, 444, 445, 446, 447, 452};
        level1.player = new PlayerVehicle(1, "Me", 0, new float[]{1.2097235F, 0.6F, 9.328457F});
        level1.nodes = new MovementLimit[]{new MovementLimit(481, new int[]{1, 0}, new int[]{1, 0}, new float[]{0.5F, 0.0F}, new float[]{0.125F, 0.0F})};
        level1.parts = new SceneObject[]{new SceneObject(478, 93, 9, new float[]{-7.2717285F, 0.0F, -1.2170715F}, null, 0, false), new SceneObject(479, 41, 4, new float[]{1.6991577F, 0.0F, 11.730957F}, null, 0, false), new SceneObject(480, 31, 2, new float[]{-11.057129F, 0.0F, 13.719238F}, null, 0, false), new SceneObject(482, 31, 2, new float[]{17.625F, 0.0F, -0.78526306F}, null, 0, false), new SceneObject(483, 41, 4, new float[]{-12.283936F, 0.0F, -12.805908F}, null, 0, false), new SceneObject(484, 93, 9, new float[]{7.480591F, 0.0F, -9.323242F}, null, 0, false)};
        Wave wave5;
        (wave5 = new Wave(true, 2, new float[]{-8.640859F, 0.6F, -4.6561584F}, 5.0F)).units = new GameObject[]{new Turret(0, "Bot", 11, new float[]{-8.640859F, 0.0F, -4.6561584F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{-10.822604F, 0.0F, -4.700391F}, true, 5.0F), new Turret(2, "Bot", 11, new float[]{-6.4003687F, 0.0F, -2.4204862F}, true, 5.0F)};
        Wave wave6;
        (wave6 = new Wave(true, 2, new float[]{-4.072519F, 0.0F, 12.444299F}, 5.0F)).units = new GameObject[]{new Turret(0, "Bot", 11, new float[]{-4.072519F, 0.0F, 12.444299F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{-1.7304305F, 0.0F, 14.299331F}, true, 5.0F)};
        Wave wave7;
        (wave7 = new Wave(true, 2, new float[]{2.5297453F, 0.0F, -0.18981719F}, 5.0F)).units = new GameObject[]{new Turret(0, "Bot", 11, new float[]{2.5297453F, 0.0F, -0.18981719F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{-0.1681954F, 0.0F, -0.9806265F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{1.0161266F, 0.0F, -3.6347127F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{3.9414268F, 0.0F, -2.175107F}, true, 5.0F)};
        Wave wave8;
        (wave8 = new Wave(true, 2, new float[]{10.822243F, 0.0F, 12.195951F}, 5.0F)).units = new GameObject[]{new Turret(0, "Bot", 11, new float[]{10.822243F, 0.0F, 12.195951F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{11.942068F, 0.0F, 14.215498F}, true, 5.0F)};
        level1.waves = new Wave[]{wave5, wave6, wave7, wave8};
        ScrollAnimation effect2 = new ScrollAnimation(-1, level1.player.getSpawnPos(), 0.0F, 0.0F);
        level1.effects = new ScrollAnimation[]{effect2};
        ScrollAnimation effect3 = new ScrollAnimation(-2, null, 0.0F, 0.0F);
        level1.overlays = new ScrollAnimation[]{effect3};
        // Registered second, so it is index 1 and uses case 1 of the texture switch.
        getInstance().addLevel(level1);
        // === 关卡2 ===
        EntityDef level2;
        (level2 = new EntityDef()).name = "орёл пустыри";
        level2.modelPath = "/res/level/4.map";
        level2.label = "/res/level/4.data";
        level2.tag = "стандартный бой.                                                                                                      задача: уничтожить всю технику противника.";
        level2.description = "/res/image2d/thumbnail_3.png";
        level2.scale = 18.0F;
        level2.unpickableMeshIds = new int[]{438, 439, 440, 441, 442, 443, 444, 445, 446, 447, 448};
        level2.player = new PlayerVehicle(1, "Me", 0, new float[]{2.5946543F, 0.6F, 13.347191F});
        level2.nodes = new MovementLimit[]{new MovementLimit(452, new int[]{1, 0}, new int[]{1, 0}, new float[]{0.5F, 0.0F}, new float[]{0.125F, 0.0F})};
        level2.parts = new SceneObject[]{new SceneObject(449, 93, 9, new float[]{10.699951F, 0.0F, 14.384033F}, null, 0, false), new SceneObject(450, 41, 4, new float[]{13.320068F, 0.0F, 10.23999F}, null, 0, false), new SceneObject(451, 31, 2, new float[]{10.578125F, 0.0F, -3.7820435F}, null, 0, false), new SceneObject(453, 31, 2, new float[]{-3.4194946F, 0.0F, 3.9312744F}, null, 0, false), new SceneObject(454, 41, 4, new float[]{-10.070068F, 0.0F, 7.529541F}, null, 0, false), new SceneObject(455, 93, 9, new float[]{-6.7717285F, 0.0F, -4.411865F}, null, 0, false)};
        Wave wave9;
        (wave9 = new Wave(true, 2, new float[]{-6.177459F, 0.0F, 12.179146F}, 5.0F)).units = new GameObject[]{new Turret(0, "Bot", 11, new float[]{-8.028615F, 0.0F, 12.951013F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{-8.258274F, 0.0F, 10.337818F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{-4.2214394F, 0.0F, 11.5214615F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{-3.3111491F, 0.0F, 15.079172F}, true, 5.0F)};
        Wave wave10;
        (wave10 = new Wave(true, 2, new float[]{-6.0109463F, 0.0F, -4.591743F}, 5.0F)).units = new GameObject[]{new Turret(0, "Bot", 11, new float[]{-4.9141006F, 0.0F, -5.144384F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{-6.439525F, 0.0F, -6.173299F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{-7.1659102F, 0.0F, -4.7476892F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{-5.776687F, 0.0F, -7.3577256F}, true, 5.0F)};
        Wave wave11;
        (wave11 = new Wave(true, 2, new float[]{10.85614F, 0.0F, -4.361732F}, 5.0F)).units = new GameObject[]{new Turret(0, "Bot", 11, new float[]{10.85614F, 0.0F, -4.361732F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{12.30349F, 0.0F, -2.6985028F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{12.736481F, 0.0F, -6.1588583F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{8.259385F, 0.0F, -6.1482544F}, true, 5.0F)};
        Wave wave12;
        (wave12 = new Wave(true, 2, new float[]{12.24918F, 0.0F, 11.734198F}, 5.0F)).units = new GameObject[]{new Turret(0, "Bot", 11, new float[]{12.24918F, 0.0F, 11.734198F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{10.31057F, 0.0F, 9.612057F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{10.033684F, 0.0F, 13.701351F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{14.206844F, 0.0F, 10.667227F}, true, 5.0F)};
        level2.waves = new Wave[]{wave9, wave10, wave11, wave12};
        ScrollAnimation effect4 = new ScrollAnimation(-1, level2.player.getSpawnPos(), 0.0F, 0.0F);
        level2.effects = new ScrollAnimation[]{effect4};
        ScrollAnimation effect5 = new ScrollAnimation(-2, null, 0.0F, 0.0F);
        level2.overlays = new ScrollAnimation[]{effect5};
        // Registered third, so it is index 2 and uses case 2 of the texture switch.
        getInstance().addLevel(level2);
        // === 关卡3 ===
        EntityDef level3;
        (level3 = new EntityDef()).name = "бой в пустыне";
        level3.modelPath = "/res/level/3.map";
        level3.label = "/res/level/3.data";
        level3.tag = "стандартный бой.                                                                                                      задача: уничтожить всю технику противника.";
        level3.description = "/res/image2d/thumbnail_4.png";
        level3.scale = 20.0F;
        level3.unpickableMeshIds = new int[]{376, 377, 378, 379, 390, 391, 392, 393, 394, 395};
        level3.player = new PlayerVehicle(1, "Me", 0, new float[]{0.0041905865F, 0.6F, 19.20274F});
        level3.nodes = new MovementLimit[]{new MovementLimit(404, new int[]{1, 0}, new int[]{1, 0}, new float[]{0.5F, 0.0F}, new float[]{0.125F, 0.0F})};
        level3.parts = new SceneObject[]{new SceneObject(401, 93, 9, new float[]{-6.185913F, 0.0F, 2.906128F}, null, 0, false), new SceneObject(402, 41, 4, new float[]{-3.81781F, 0.0F, -8.050049F}, null, 0, false), new SceneObject(403, 31, 2, new float[]{-1.8952942F, 0.0F, -1.740387F}, null, 0, false), new SceneObject(405, 93, 9, new float[]{7.4556885F, 0.0F, 2.6271362F}, null, 0, false), new SceneObject(406, 41, 4, new float[]{8.854492F, 0.0F, -5.656372F}, null, 0, false), new SceneObject(407, 31, 2, new float[]{-0.21844101F, 0.0F, -11.216797F}, null, 0, false)};
        Wave wave13;
        (wave13 = new Wave(true, 2, new float[]{8.252076F, 0.0F, 5.904102F}, 5.0F)).units = new GameObject[]{new Turret(0, "Bot", 11, new float[]{8.252076F, 0.0F, 5.904102F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{8.381771F, 0.0F, 8.93839F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{7.339995F, 0.0F, 3.9704463F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{8.084632F, 0.0F, 1.6862897F}, true, 5.0F)};
        Wave wave14;
        (wave14 = new Wave(true, 2, new float[]{9.083673F, 0.0F, -6.9324746F}, 5.0F)).units = new GameObject[]{new Turret(0, "Bot", 11, new float[]{9.083673F, 0.0F, -6.9324746F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{11.966384F, 0.0F, -5.053093F}, true, 5.0F)};
        Wave wave15;
        (wave15 = new Wave(true, 2, new float[]{-0.08998646F, 0.0F, -7.872623F}, 5.0F)).units = new GameObject[]{new Turret(0, "Bot", 11, new float[]{-0.08998646F, 0.0F, -7.872623F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{-1.7276683F, 0.0F, -7.5474157F}, true, 5.0F)};
        Wave wave16;
        (wave16 = new Wave(true, 2, new float[]{-5.864785F, 0.0F, -2.0535557F}, 5.0F)).units = new GameObject[]{new Turret(0, "Bot", 11, new float[]{-5.864785F, 0.0F, -2.0535557F}, true, 5.0F)};
        Wave wave17;
        (wave17 = new Wave(true, 2, new float[]{-5.2170553F, 0.0F, 5.0979614F}, 5.0F)).units = new GameObject[]{new Turret(0, "Bot", 11, new float[]{-5.2170553F, 0.0F, 5.0979614F}, true, 5.0F), new Turret(0, "Bot", 11, new float[]{-1.8855307F, 0.0F, 4.34224F}, true, 5.0F)};
        level3.waves = new Wave[]{wave13, wave14, wave15, wave16, wave17};
        ScrollAnimation effect6 = new ScrollAnimation(-1, level3.player.getSpawnPos(), 0.0F, 0.0F);
        level3.effects = new ScrollAnimation[]{effect6};
        ScrollAnimation effect7 = new ScrollAnimation(-2, null, 0.0F, 0.0F);
        level3.overlays = new ScrollAnimation[]{effect7};
        // Registered fourth, so it is index 3 and uses case 3 of the texture switch.
        getInstance().addLevel(level3);
        // === 关卡4 ===
        EntityDef level4;
        (level4 = new EntityDef()).name = "мюнхем";
        level4.modelPath = "/res/level/1.map";
        level4.label = "/res/level/1.data";
        level4.tag = "стандартный бой.                                                                                                      задача: уничтожить всю технику противника.";
        level4.description = "/res/image2d/thumbnail_5.png";
        level4.scale = 30.0F;
        level4.unpickableMeshIds = new int[]{404, 405, 406, 407, 408, 409, 410, 411, 412, 413, 414, 415, 416, 417, 421, 432};
        level4.player = new PlayerVehicle(1, "Me", 0, new float[]{25.202742F, 0.6F, 20.056725F});
        level4.nodes = new MovementLimit[]{new MovementLimit(439, new int[]{1, 0}, new int[]{1, 0}, new float[]{0.5F, 0.0F}, new float[]{0.125F, 0.0F})};
        level4.parts = new SceneObject[]{new SceneObject(436, 93, 9, new float[]{11.92749F, 0.0F, -9.294434F}, null, 0, false), new SceneObject(437, 41, 4, new float[]{0.098049164F, 0.0F, 14.938232F}, null, 0, false), new SceneObject(438, 31, 2, new float[]{-13.949219F, 0.0F, -9.062256F}, null, 0, false), new SceneObject(440, 93, 9, new float[]{-10.232666F, 0.0F, 10.4609375F}, null, 0, false), new SceneObject(441, 41, 4, new float[]{-2.1743164F, 0.0F, -14.738525F}, null, 0, false), new SceneObject(442, 31, 2, new float[]{-12.700928F, 0.0F, 22.281738F}, null, 0, false)};
        Wave wave18;
        (wave18 = new Wave(true, 2, new float[]{16.65635F, 0.0F, 9.760586F}, 5.0F)).units = new GameObject[]{new Turret(0, "Bot", 11, new float[]{16.440596F, 0.0F, 12.457533F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{14.233468F, 0.0F, 11.775021F}, true, 5.0F), new Turret(2, "Bot", 11, new float[]{17.765554F, 0.0F, 8.397838F}, true, 5.0F)};
        Wave wave19;
        (wave19 = new Wave(true, 2, new float[]{14.912993F, 0.0F, -11.506161F}, 5.0F)).units = new GameObject[]{new Turret(0, "Bot", 11, new float[]{14.912993F, 0.0F, -11.506161F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{17.712578F, 0.0F, -11.555027F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{11.393543F, 0.0F, -11.444729F}, true, 5.0F)};
        Wave wave20;
        (wave20 = new Wave(true, 2, new float[]{-13.367675F, 0.0F, -6.618131F}, 5.0F)).units = new GameObject[]{new Turret(0, "Bot", 11, new float[]{-13.367675F, 0.0F, -6.618131F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{-13.334167F, 0.0F, -4.6587157F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{-15.092142F, 0.0F, -7.572115F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{-14.625377F, 0.0F, -9.422198F}, true, 5.0F)};
        Wave wave21;
        (wave21 = new Wave(true, 2, new float[]{-11.792865F, 0.0F, 9.094608F}, 5.0F)).units = new GameObject[]{new Turret(0, "Bot", 11, new float[]{-11.792865F, 0.0F, 9.094608F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{-13.684386F, 0.0F, 10.81292F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{-15.181172F, 0.0F, 8.947494F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{-10.11437F, 0.0F, 10.630839F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{-8.230909F, 0.0F, 8.355388F}, true, 5.0F)};
        level4.waves = new Wave[]{wave18, wave19, wave20, wave21};
        ScrollAnimation effect8 = new ScrollAnimation(-1, level4.player.getSpawnPos(), 0.0F, 0.0F);
        level4.effects = new ScrollAnimation[]{effect8};
        ScrollAnimation effect9 = new ScrollAnimation(-2, null, 0.0F, 0.0F);
        level4.overlays = new ScrollAnimation[]{effect9};
        // Registered fifth, so it is index 4 and uses case 4 of the texture switch.
        getInstance().addLevel(level4);
        // === 关卡5 ===
        EntityDef level5;
        (level5 = new EntityDef()).name = "руинберг";
        level5.modelPath = "/res/level/5.map";
        level5.label = "/res/level/5.data";
        level5.tag = "стандартный бой.                                                                                                      задача: уничтожить всю технику противника.";
        level5.description = "/res/image2d/thumbnail_6.png";
        level5.scale = 30.0F;
        level5.unpickableMeshIds = new int[]{562, 563, 564, 565, 571, 572, 573, 574, 575, 576, 577, 578, 579, 580, 583, 584, 585, 586, 587, 591, 592, 593, 607};
        level5.player = new PlayerVehicle(1, "Me", 0, new float[]{-17.919285F, 0.6F, 20.518469F});
        level5.nodes = new MovementLimit[]{new MovementLimit(612, new int[]{1, 0}, new int[]{1, 0}, new float[]{0.5F, 0.0F}, new float[]{0.125F, 0.0F})};
        level5.parts = new SceneObject[]{new SceneObject(609, 93, 9, new float[]{-18.255371F, 0.0F, -9.203369F}, null, 0, false), new SceneObject(610, 41, 4, new float[]{11.935059F, 0.0F, 7.829956F}, null, 0, false), new SceneObject(611, 31, 2, new float[]{0.68522644F, 0.0F, -3.3339844F}, null, 0, false), new SceneObject(613, 93, 9, new float[]{4.772461F, 0.0F, -16.318848F}, null, 0, false), new SceneObject(614, 41, 4, new float[]{16.428223F, 0.0F, -8.020508F}, null, 0, false), new SceneObject(615, 31, 2, new float[]{12.423828F, 0.0F, -19.197266F}, null, 0, false), new SceneObject(616, 41, 4, new float[]{-4.472412F, 0.0F, 8.3828125F}, null, 0, false), new SceneObject(617, 93, 9, new float[]{-13.078369F, 0.0F, -3.145935F}, null, 0, false)};
        Wave wave22;
        (wave22 = new Wave(true, 2, new float[]{-6.0648704F, 0.0F, 8.614443F}, 5.0F)).units = new GameObject[]{new Turret(0, "Bot", 11, new float[]{-3.4853437F, 0.0F, 5.142067F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{-5.8328986F, 0.0F, 4.643076F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{-8.324915F, 0.0F, 5.4912076F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{-8.2746525F, 0.0F, 8.370773F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{-5.261005F, 0.0F, 9.62526F}, true, 5.0F)};
        Wave wave23;
        (wave23 = new Wave(true, 2, new float[]{14.187959F, 0.0F, 12.184465F}, 5.0F)).units = new GameObject[]{new Turret(0, "Bot", 11, new float[]{14.810585F, 0.0F, 10.919827F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{12.490947F, 0.0F, 10.879338F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{11.424218F, 0.0F, 12.496752F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{11.523895F, 0.0F, 8.630896F}, true, 5.0F)};
        Wave wave24;
        (wave24 = new Wave(true, 2, new float[]{-12.443839F, 0.0F, -18.235891F}, 5.0F)).units = new GameObject[]{new Turret(0, "Bot", 11, new float[]{-10.234858F, 0.0F, -16.09444F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{-15.1079035F, 0.0F, -19.516476F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{-12.836165F, 0.0F, -15.552149F}, true, 5.0F)};
        Wave wave25;
        (wave25 = new Wave(true, 2, new float[]{-15.4132395F, 0.0F, -4.0371375F}, 5.0F)).units = new GameObject[]{new Turret(0, "Bot", 11, new float[]{-15.4132395F, 0.0F, -4.0371375F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{-14.607759F, 0.0F, -2.7481031F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{-15.472501F, 0.0F, -0.8229516F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{-19.306736F, 0.0F, -4.546479F}, true, 5.0F)};
        Wave wave26;
        (wave26 = new Wave(true, 2, new float[]{9.332137F, 0.0F, 2.7160356F}, 5.0F)).units = new GameObject[]{new Turret(0, "Bot", 11, new float[]{9.332137F, 0.0F, 2.7160356F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{9.1947565F, 0.0F, 4.009265F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{8.965789F, 0.0F, 0.83131206F}, true, 5.0F), new Turret(1, "Bot", 11, new float[]{9.686481F, 0.0F, -1.3220334F}, true, 5.0F)};
        level5.waves = new Wave[]{wave22, wave23, wave24, wave25, wave26};
        ScrollAnimation effect10 = new ScrollAnimation(-1, level5.player.getSpawnPos(), 0.0F, 0.0F);
        level5.effects = new ScrollAnimation[]{effect10};
        ScrollAnimation effect11 = new ScrollAnimation(-2, null, 0.0F, 0.0F);
        level5.overlays = new ScrollAnimation[]{effect11};
        // Registered last, so it is index 5. Its texture case replaces two images instead of
        // three.
        getInstance().addLevel(level5);
    }

    /**
     * Private, so the only instance is the one getInstance creates.
     */
    private LevelManager() {
    }

    /**
     * Not synchronized. When any code first touches this class, class initialization runs the
     * static block, which calls this method and creates the instance before the outside call's
     * body runs.
     */
    public static LevelManager getInstance() {
        if (instance == null) {
            instance = new LevelManager();
        }
        return instance;
    }

    /* JSR-184 .map 场景加载——Loader.load() 解析场景文件并提取 World 根节点 */

    public final World loadLevel() throws Exception {
        // Resolves the current definition, loads its scene and prepares it in a fixed order. Every
        // step after the World search reads or writes this.world, so the file must contain a
        // World. Any exception is printed and then rethrown, so the caller still sees the failure.
        try {
            EntityDef level = this.getCurrentLevel();
            // Loader.load returns the file's root objects in an array. The World can sit at any
            // position, so it is searched for by type.
            Object3D[] objects = Loader.load(level.modelPath);

            // 在加载的对象中找到 World 根节点
            for (int i = 0; i < objects.length; i++) {
                if (objects[i] instanceof World) {
                    this.world = (World) objects[i];
                    // The loop stops at the first World; any further World objects in the file are
                    // ignored.
                    break;
                }
            }

            int levelIndex = this.currentIndex;
            Object3D scene = this.world;

            /* 按关卡把场景中指定用户ID的 Texture2D 换成单独加载的图片 */
            switch (levelIndex) {
                // Each case loads images through ImageLoader and puts them on Texture2D objects
                // found by user ID in the new scene. These IDs belong to one particular .map file,
                // so a case number must stay equal to the position of that level in levels.
                case 0:
                    Image2D tex1a = ImageLoader.loadImage("/res/level/m6_fe1_16X16_RGBA.png");
                    Image2D tex1b = ImageLoader.loadImage("/res/level/m6_tent2_8X16_RGBA.png");
                    Image2D tex1c = ImageLoader.loadImage("/res/level/m6_tree2_32X64_RGBA.png");
                    ((Texture2D) scene.find(116)).setImage(tex1a);
                    ((Texture2D) scene.find(112)).setImage(tex1b);
                    ((Texture2D) scene.find(115)).setImage(tex1c);
                    break;
                case 1:
                    Image2D tex2a = ImageLoader.loadImage("/res/level/m2_a1_8X8_RGBA.png");
                    Image2D tex2b = ImageLoader.loadImage("/res/level/m2_fan_8X16_RGBA.png");
                    Image2D tex2c = ImageLoader.loadImage("/res/level/m2_tree__64X64_RGBA.png");
                    ((Texture2D) scene.find(121)).setImage(tex2a);
                    ((Texture2D) scene.find(109)).setImage(tex2b);
                    ((Texture2D) scene.find(108)).setImage(tex2c);
                    break;
                case 2:
                    Image2D tex3a = ImageLoader.loadImage("/res/level/m4_fence_4X8_RGBA.png");
                    Image2D tex3b = ImageLoader.loadImage("/res/level/m4_light_16X16_RGBA.png");
                    Image2D tex3c = ImageLoader.loadImage("/res/level/m4_tree_64X64_RGBA.png");
                    ((Texture2D) scene.find(100)).setImage(tex3a);
                    ((Texture2D) scene.find(105)).setImage(tex3b);
                    ((Texture2D) scene.find(107)).setImage(tex3c);
                    break;
                case 3:
                    Image2D tex4a = ImageLoader.loadImage("/res/level/m3_fence_8X16_RGBA.png");
                    Image2D tex4b = ImageLoader.loadImage("/res/level/m3_nt_16X64_RGBA.png");
                    Image2D tex4c = ImageLoader.loadImage("/res/level/m3_t1_32X64_RGBA.png");
                    ((Texture2D) scene.find(112)).setImage(tex4a);
                    ((Texture2D) scene.find(108)).setImage(tex4b);
                    ((Texture2D) scene.find(111)).setImage(tex4c);
                    break;
                case 4:
                    Image2D tex5a = ImageLoader.loadImage("/res/level/m1_fan_8X16_RGBA.png");
                    Image2D tex5b = ImageLoader.loadImage("/res/level/m1_tower_16X32_RGBA.png");
                    Image2D tex5c = ImageLoader.loadImage("/res/level/m1_tree_64X64_RGBA.png");
                    ((Texture2D) scene.find(112)).setImage(tex5a);
                    ((Texture2D) scene.find(115)).setImage(tex5b);
                    ((Texture2D) scene.find(111)).setImage(tex5c);
                    break;
                // This level's case replaces two textures, not three.
                case 5:
                    Image2D tex6a = ImageLoader.loadImage("/res/level/m5_light_16X16_RGBA.png");
                    Image2D tex6b = ImageLoader.loadImage("/res/level/m5_t2_64X64_RGBA.png");
                    ((Texture2D) scene.find(144)).setImage(tex6a);
                    ((Texture2D) scene.find(140)).setImage(tex6b);
                    break;
            }

            // The Background is created only once. If loading bg.png failed before, the field is
            // still null and the load is tried again here.
            if (this.background == null) {
                this.loadBackground();
            }
            // The Background must be set again on every call, because Loader.load produces a new
            // World each time.
            this.world.setBackground(this.background);

            // 光照设置——添加一个环境光 (AMBIENT) 并调高强度
            Light light;
            (light = new Light()).setMode(Light.AMBIENT);
            // A new ambient Light with intensity 3.0 is added on every load. It does not pile up
            // across loads, because each load starts from a freshly loaded World.
            light.setIntensity(3.0F);
            this.world.addChild(light);

            // Binding looks IDs up in this.world, so it has to follow the World search above.
            bindPartMeshes();   // 绑定场景物件的 Mesh
            bindBots();
            // 读取 .data 中的碰撞线段并构建空间分区网格
            loadTrackSegments();
            // Each platform mesh must be bound and have updateBounds called before
            // animatePlatforms runs its first frame.
            bindPlatformMeshes();    // 绑定可动物件的 Mesh
            // Picking is switched off on the listed meshes of the fully prepared scene.
            disableMeshPicking(this.world, level);
        } catch (Exception ex) {
            // The message goes to standard output before the exception is passed on to the caller.
            System.out.println("Load map error!");
            ex.printStackTrace();
            throw ex;
        }
        // Returns the same World stored in the field, which getWorld also returns until
        // unloadLevel clears it.
        return this.world;
    }

    /**
     * Calls ensureWeapons on the current level's player and on every unit of every wave, skipping
     * waves whose units is null. It reads only the level definitions, not the loaded scene.
     */
    public final void updateBots() {
        getCurrentLevel().player.ensureWeapons();
        Wave[] spawns = getCurrentLevel().waves;

        for (int i = 0; i < spawns.length; i++) {
            GameObject[] units;
            if ((units = spawns[i].units) != null) {
                for (int k = 0; k < units.length; k++) {
                    units[k].ensureWeapons();
                }
            }
        }
    }

    public final void enterLevel() {
        getCurrentLevel();
    }

    public final void exitLevel() {
        getCurrentLevel();
    }

    /**
     * Binds each part of the current level to the mesh with its group ID in the loaded World and
     * then calls show. A level whose parts is null binds nothing. It needs this.world to be set.
     */
    private void bindPartMeshes() {
        SceneObject[] segments;
        if ((segments = getCurrentLevel().parts) == null) {
            return;
        } else {
            for (int i = 0; i < segments.length; i++) {
                // Object3D.find returns null when no object carries the ID, and that null is what
                // gets stored in mesh.
                segments[i].mesh = (Mesh) this.world.find(segments[i].group);
                segments[i].show();
            }
            return;
        }
    }

    private void bindBots() {
        Wave[] spawns = getCurrentLevel().waves;
        for (int i = 0; i < spawns.length; i++) {
            getCurrentLevel();
        }
    }

    /**
     * Binds each platform whose id is not -1 to the mesh with that user ID, then calls
     * updateBounds once the mesh is set. Entries with id -1 keep no mesh, and a null nodes array
     * binds nothing.
     */
    private void bindPlatformMeshes() {
        MovementLimit[] platforms;
        if ((platforms = getCurrentLevel().nodes) == null) {
            return;
        } else {
            for (int i = 0; i < platforms.length; i++) {
                MovementLimit ap;
                if ((ap = platforms[i]).id != -1) {
                    ap.mesh = (Mesh) this.world.find(ap.id);
                    ap.updateBounds();
                }
            }
            return;
        }
    }

    /* 加载碰撞线段并构建空间分区网格 */

    private BoundingRay[] loadTrackSegments() {
        // Reads the level's .data file as text and parses it into floats. The floats are grouped
        // in sixes into BoundingRay segments, and the XZ bounds of all segments are computed.
        // Every segment is then filed into each grid cell its box covers. Both bounds and grid are
        // replaced. It returns the segment array, or null when no numbers were read.
        String pointPath = getCurrentLevel().label;
        StringBuffer sb = new StringBuffer();
        int count = 0;

        try {
            // getResourceAsStream returns null for a missing resource, and the InputStreamReader
            // constructor then throws. The catch below prints the error, count stays 0, and the
            // default bounds are used.
            InputStreamReader reader = new InputStreamReader(this.getClass().getResourceAsStream(pointPath));
            // The flag toggles on each '/', so any text between a pair of slashes is dropped, and
            // the slashes themselves are never kept.
            int commentDepth = 0;
            int ch;
            while ((ch = reader.read()) != -1) {
                // Carriage returns and line feeds are never appended, so numbers on separate lines
                // still need their own separator character in the file.
                if (ch != '\r' && ch != '\n') {
                    if (ch == '/') {
                        if (commentDepth == 0) {
                            commentDepth = 1;
                        } else {
                            commentDepth = 0;
                        }
                    } else if (commentDepth == 0) {
                        sb.append((char) ch);
                    }
                }
                // Every 'f' read is counted, and the count sizes the values array at one slot per
                // number ending in f.
                if (ch == 'f') {
                    count++;
                }
            }
            reader.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // trim strips outer whitespace so that the final number's f is the last character, which
        // is what ends the parse loop.
        String rawData = sb.toString().trim();
        float[] values = null;
        if (count != 0) {
            values = new float[count];
            int idx = 0;
            String remaining = rawData;
            // Example: "1.0f,2.5f" has its first f at index 3, and "1.0f" parses to 1.0 because
            // Float.parseFloat accepts the f suffix. The rest becomes "2.5f", whose f is the last
            // character, so 2.5 is stored and the loop ends.
            for (;;) {
                int commaPos = remaining.indexOf("f");
                String numStr = remaining.substring(0, commaPos + 1);
                values[idx++] = Float.parseFloat(numStr);
                if (commaPos == remaining.length() - 1) {
                    break;
                }
                // Skips the f and exactly one following separator character, such as a comma.
                remaining = remaining.substring(commaPos + 2);
            }
        }

        // 初始化世界边界
        this.bounds = new float[4];
        // The fallback uses fixed bounds of -400 to 400 on X and Z. That 800-unit square gives 160
        // rows by 160 columns, all empty, and no segments are returned.
        if (values == null) {
            // 没有线段数据——使用默认边界 (-400..400) 和对应网格
            bounds[0] = -400.0F;
            bounds[1] = -400.0F;
            bounds[2] = 400.0F;
            bounds[3] = 400.0F;
            int cols = (int) Math.ceil((bounds[2] - bounds[0]) / GRID_SIZE);
            this.grid = new Vector[(int) Math.ceil((bounds[3] - bounds[1]) / GRID_SIZE)][cols];
            return null;
        } else {
            // Starting from the extreme float values means the first segment's box sets all four
            // bounds.
            bounds[0] = Float.MAX_VALUE;
            bounds[1] = Float.MAX_VALUE;
            bounds[2] = -Float.MAX_VALUE;
            bounds[3] = -Float.MAX_VALUE;
            // Six floats make one segment: the start x, y, z followed by the end x, y, z.
            BoundingRay[] segments = new BoundingRay[values.length / 6];

            // Only offsets that are multiples of six begin a segment; the other offsets are
            // consumed through offset+1 to offset+5.
            for (int offset = 0; offset < values.length; offset++) {
                if (offset % 6 == 0) {
                    BoundingRay seg = new BoundingRay(
                            new float[]{values[offset], values[offset + 1], values[offset + 2]},
                            new float[]{values[offset + 3], values[offset + 4], values[offset + 5]});
                    segments[offset / 6] = seg;

                    float[] min = seg.getBoxMin();
                    float[] max = seg.getBoxMax();
                    // Only X (index 0) and Z (index 2) of each box are used, so height plays no
                    // part in the bounds or the grid.
                    if (min[0] < bounds[0]) {
                        bounds[0] = min[0];
                    }
                    if (min[2] < bounds[1]) {
                        bounds[1] = min[2];
                    }
                    if (max[0] > bounds[2]) {
                        bounds[2] = max[0];
                    }
                    if (max[2] > bounds[3]) {
                        bounds[3] = max[2];
                    }
                }
            }

            // 边界外扩 5 单位余量
            bounds[0] -= 5.0F;
            // One cell of padding is added on each side. Example: segments spanning X -10 to 20
            // and Z -5 to 15 give bounds of -15, -10, 25, 20.
            bounds[1] -= 5.0F;
            bounds[2] += 5.0F;
            bounds[3] += 5.0F;

            // 构建空间分区网格，填入所有线段
            float boundsW = bounds[2] - bounds[0];
            float boundsH = bounds[3] - bounds[1];
            // Continuing the example, a width of 40 and a height of 30 give 8 columns and 6 rows,
            // with ceil rounding up any partial cell.
            int gridCols = (int) Math.ceil(boundsW / GRID_SIZE);
            this.grid = new Vector[(int) Math.ceil(boundsH / GRID_SIZE)][gridCols];

            for (int i = 0; i < segments.length; i++) {
                BoundingRay seg;
                float x1 = (seg = segments[i]).getBoxMin()[0];
                float z1 = seg.getBoxMin()[2];
                float x2 = seg.getBoxMax()[0];
                float z2 = seg.getBoxMax()[2];

                // 计算线段包围盒覆盖的网格行列范围
                float rowMinF = (z1 - bounds[1]) / GRID_SIZE;
                // The padding puts a segment's low edge at least one cell above the low bound and
                // its high edge one cell below the high bound. Values under 1 are mapped to index
                // 0. Example: x1 = -10 with bounds[0] = -15 gives (−10+15)/5 = 1, column 1. x2 =
                // 20 gives 35/5 = 7, column 7, the last of 8.
                int rowMin = rowMinF < 1.0F ? 0 : (int) Math.floor(rowMinF);
                float colMinF = (x1 - bounds[0]) / GRID_SIZE;
                int colMin = colMinF < 1.0F ? 0 : (int) Math.floor(colMinF);
                float rowMaxF = (z2 - bounds[1]) / GRID_SIZE;
                int rowMax = rowMaxF < 1.0F ? 0 : (int) Math.floor(rowMaxF);
                float colMaxF = (x2 - bounds[0]) / GRID_SIZE;
                int colMax = colMaxF < 1.0F ? 0 : (int) Math.floor(colMaxF);

                // 将线段添加到覆盖的所有网格单元
                for (int row = rowMin; row <= rowMax; row++) {
                    // A segment goes into every cell of its bounding-box rectangle, not only the
                    // cells its line crosses, so a diagonal segment also sits in corner cells it
                    // never touches. A cell's Vector is created on first use.
                    for (int col = colMin; col <= colMax; col++) {
                        if (this.grid[row][col] == null) {
                            this.grid[row][col] = new Vector();
                        }
                        this.grid[row][col].addElement(seg);
                    }
                }
            }
            // The grid cells hold references to these same BoundingRay objects.
            return segments;
        }
    }

    /**
     * Runs one frame of platform motion. Each platform has two independent channels, 0 and 1, each
     * with its own step, axes entry and axisFlags entry, and a channel whose step is 0 does
     * nothing. A flag of 1 translates the mesh along axes[c], limited by firstBounds for channel 0
     * or secondBounds for channel 1. Any other flag rotates the mesh by the step about that axis,
     * with no limit. Meshes must already be bound by bindPlatformMeshes.
     */
    public final void animatePlatforms() {
        MovementLimit[] movingPlatforms;
        if ((movingPlatforms = getCurrentLevel().nodes) == null) {
            return;
        } else {
            for (int i = 0; i < movingPlatforms.length; i++) {
                MovementLimit ap;
                if ((ap = movingPlatforms[i]).steps[0] != 0.0F) {
                    if (ap.axisFlags[0] == 1) {
                        float[] translation = new float[3];
                        ap.mesh.getTranslation(translation);
                        float newPos;
                        // The next position is tested before moving. If it would leave the min–max
                        // range, the mesh stays put this frame and the step's sign flips, so the
                        // platform bounces. Example: position 1.8, step 0.5 and range 0 to 2 give
                        // 2.3 > 2. The step becomes -0.5, and the next frame moves the mesh to
                        // 1.3.
                        if (!((newPos = translation[ap.axes[0]] + ap.steps[0]) < ap.firstBounds[0])
                                && !(newPos > ap.firstBounds[1])) {
                            float[] transVec = new float[3];
                            // Only the chosen axis component is non-zero, so translate moves the
                            // mesh along that single axis.
                            transVec[ap.axes[0]] = ap.steps[0];
                            ap.mesh.translate(transVec[0], transVec[1], transVec[2]);
                        } else {
                            ap.steps[0] = -ap.steps[0];
                        }
                    } else {
                        float[] transVec = new float[3];
                        transVec[ap.axes[0]] = 1.0F;
                        // postRotate takes the angle in degrees and applies it after the mesh's
                        // current orientation, so the same step accumulates every frame into a
                        // steady spin.
                        ap.mesh.postRotate(ap.steps[0], transVec[0], transVec[1], transVec[2]);
                    }
                }

                // Channel 1 repeats channel 0's logic but is limited by secondBounds, so one
                // platform can slide along one axis while turning about another.
                if (ap.steps[1] != 0.0F) {
                    if (ap.axisFlags[1] == 1) {
                        float[] translation = new float[3];
                        ap.mesh.getTranslation(translation);
                        float newPos;
                        if (!((newPos = translation[ap.axes[1]] + ap.steps[1]) < ap.secondBounds[0])
                                && !(newPos > ap.secondBounds[1])) {
                            float[] transVec = new float[3];
                            transVec[ap.axes[1]] = ap.steps[1];
                            ap.mesh.translate(transVec[0], transVec[1], transVec[2]);
                        } else {
                            ap.steps[1] = -ap.steps[1];
                        }
                    } else {
                        float[] transVec = new float[3];
                        transVec[ap.axes[1]] = 1.0F;
                        ap.mesh.postRotate(ap.steps[1], transVec[0], transVec[1], transVec[2]);
                    }
                }
            }
            return;
        }
    }

    /**
     * Tears down the current scene in a fixed order. Pooled unit nodes are detached and the player
     * is disposed first. Textures on meshes reachable from the World are cleared before the
     * World's children are removed, because after removal those meshes can no longer be reached
     * through it. Afterwards world, bounds and grid are null, so getWorld, getBounds, getGrid and
     * setBackgroundCrop need a new loadLevel. The Background survives.
     */
    public final void unloadLevel() {
        int i;
        // Every node in UnitPool.units is detached from this World before the World is dropped.
        for (i = 0; i < UnitPool.units.length; i++) {
            this.world.removeChild(UnitPool.units[i].getNode());
        }

        getCurrentLevel().player.dispose();
        clearTextureReferences(this.world);

        // 从后往前移除，避免删除时跳过子节点
        for (i = this.world.getChildCount() - 1; i >= 0; i--) {
            // Counting down keeps index i valid, because removing child i shifts only the children
            // after it.
            Node child = this.world.getChild(i);
            this.world.removeChild(child);
        }

        int refCount;
        if ((refCount = this.world.getReferences(null)) > 0) {
            Object3D[] refs = new Object3D[refCount];
            this.world.getReferences(refs);

            for (i = 0; i < refCount; i++) {
                refs[i] = null;
            }
        }

        this.world = null;
        this.bounds = null;

        // Each cell is cleared one by one before the grid array itself is dropped.
        for (i = 0; i < this.grid.length; i++) {
            for (int k = 0; k < this.grid[i].length; k++) {
                this.grid[i][k] = null;
            }
        }

        this.grid = null;
    }

    /**
     * Walks the object graph depth-first from obj through getReferences. For every Mesh found, it
     * sets texture unit 0 of its first submesh's Appearance to null. An object reachable along
     * several paths is visited once per path.
     */
    private void clearTextureReferences(Object3D obj) {
        int refCount;
        // Passing null only returns the reference count; the second call fills the array sized
        // from that count.
        if ((refCount = obj.getReferences(null)) > 0) {
            Object3D[] refs = new Object3D[refCount];
            obj.getReferences(refs);

            // The recursion also continues into Mesh objects, so meshes nested under other objects
            // are reached as well.
            for (int i = 0; i < refCount; i++) {
                if (refs[i] instanceof Mesh) {
                    ((Mesh) refs[i]).getAppearance(0).setTexture(0, null);
                }
                this.clearTextureReferences(refs[i]);
            }
            return;
        }
    }

    /* 背景加载——把 bg.png 作为 JSR-184 Background 的图像 */

    private void loadBackground() {
        // Loads bg.png, converts it to an Image2D and wraps it in a new Background. If anything
        // fails, the stack trace is printed and background stays null.
        try {
            Image img2d = Image.createImage("/res/image2d/bg.png");
            // The RGB format keeps only the colour channels of the loaded image.
            Image2D image = new Image2D(Image2D.RGB, img2d);
            this.background = new Background();
            this.background.setImage(image);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a visibleW by visibleH pixel window of the background image, starting at x 0 and
     * centred vertically. Both axes are set to repeat, so any area outside the image is tiled. It
     * needs a loaded World.
     */
    public final void setBackgroundCrop(int visibleW, int visibleH) {
        Background bg;
        if ((bg = this.world.getBackground()) != null) {
            bg.setImageMode(Background.REPEAT, Background.REPEAT);
            int imgH = bg.getImage().getHeight();
            // Example: a 320-pixel-high image with visibleH 240 gives cropY (320 − 240) / 2 = 40,
            // trimming 40 rows at the top and bottom.
            int cropY = (imgH - visibleH) / 2;
            bg.setCrop(0, cropY, visibleW, visibleH);
        }
    }

    /**
     * Looks up each ID in unpickableMeshIds in the World and disables picking when the object is a
     * Mesh, so pick calls on the World pass through it. An ID that is not found yields null, which
     * fails the instanceof test and is skipped. A null list does nothing.
     */
    private static void disableMeshPicking(World world, EntityDef levelDef) {
        int[] meshes;
        if ((meshes = levelDef.unpickableMeshIds) == null) {
            return;
        } else {
            for (int i = 0; i < meshes.length; i++) {
                Object3D obj;
                if ((obj = world.find(meshes[i])) instanceof Mesh) {
                    ((Mesh) obj).setPickingEnable(false);
                }
            }
            return;
        }
    }

    /**
     * Returns the live Vector, so changes made through it affect this manager directly.
     */
    public final Vector getLevels() {
        return this.levels;
    }

    /**
     * Appends the level, so its index is the Vector's size before the call.
     */
    public final void addLevel(EntityDef l) {
        this.levels.addElement(l);
    }

    public final World getWorld() {
        return this.world;
    }

    /**
     * Reads levels at currentIndex on every call, so a new setCurrentIndex takes effect
     * immediately.
     */
    public final EntityDef getCurrentLevel() {
        return (EntityDef) this.levels.elementAt(this.currentIndex);
    }

    public final int getCurrentIndex() {
        return this.currentIndex;
    }

    /**
     * Performs no range check. Change the index only while no level is loaded, since unloadLevel
     * disposes the player of whichever level the index names at that moment.
     */
    public final void setCurrentIndex(int index) {
        this.currentIndex = index;
    }

    /**
     * Null before the first loadLevel and again after unloadLevel. Otherwise it holds minX, minZ,
     * maxX, maxZ.
     */
    public final float[] getBounds() {
        return this.bounds;
    }

    /**
     * Null before the first loadLevel and after unloadLevel. Rows follow Z and columns follow X,
     * as built by loadTrackSegments.
     */
    public final Vector[][] getGrid() {
        return this.grid;
    }
}
