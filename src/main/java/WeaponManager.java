import java.util.Vector;

public final class WeaponManager {
	
	public int currentSlot;
	public int[] slots;
	public int[] ammo;
	public int[] limits;
	private static Vector weaponGallery;
	private static Vector healthGallery;
	private static Vector fuelGallery;

	static {
		WeaponManager.weaponGallery = new Vector();
		WeaponManager.healthGallery = new Vector();
		WeaponManager.fuelGallery = new Vector();
		Bootstrap.init();
		final StateData weaponData2;
		(weaponData2 = new StateData()).sizeZ = 0;
		final int[] array = { 1, 2 };
		weaponData2.sizeX = 30;
		weaponData2.sizeY = weaponData2.sizeX;
		weaponData2.type = 140;
		weaponData2.speed = 20.0f;
		weaponData2.minDistance = 1.5f;
		weaponData2.visible = false;
		weaponData2.targetId = 1;
		weaponData2.parentId = 6;
		weaponData2.ownerId = 8;
		weaponData2.grid = new int[3][1][4];
		weaponData2.grid[0][0][0] = 14;
		weaponData2.grid[0][0][1] = 71;
		weaponData2.grid[0][0][2] = 59;
		weaponData2.grid[0][0][3] = 41;
		weaponData2.grid[1][0][0] = 25;
		weaponData2.grid[1][0][1] = 98;
		weaponData2.grid[1][0][2] = 75;
		weaponData2.grid[1][0][3] = 51;
		weaponData2.grid[2][0][0] = 38;
		weaponData2.grid[2][0][1] = 133;
		weaponData2.grid[2][0][2] = 99;
		weaponData2.grid[2][0][3] = 68;
		final StateData state = weaponData2;
		WeaponManager.weaponGallery.addElement(state);
		if (0 != WeaponManager.weaponGallery.indexOf(state)) {
			System.out.println("WeaponManager.configWeaponGallery error:dismatched index!");
		}
		Bootstrap.init();
		final SceneObject object2;
		(object2 = new SceneObject()).state = 0;
		final int[] array2 = new int[2];
		array2[1] = 1;
		object2.slot = 100;
		addHealthItem(object2);
		final SceneObject object3;
		(object3 = new SceneObject()).state = 1;
		final int[] array3 = new int[2];
		array3[1] = 2;
		object3.slot = 10;
		addHealthItem(object3);
		Bootstrap.init();
		final SceneObject object5;
		(object5 = new SceneObject()).state = 0;
		final int[] array5 = new int[2];
		array5[1] = 2;
		object5.slot = 1000;
		final SceneObject object6 = object5;
		WeaponManager.fuelGallery.addElement(object6);
		if (object6.state != WeaponManager.fuelGallery.indexOf(object6)) {
			System.out.println("WeaponManager.configFuelGallery error:dismatched index!");
		}
	}
	
	public WeaponManager(final byte b) {
		this.slots = new int[] { -1 };
		this.ammo = new int[this.slots.length];
		this.limits = new int[] { 999999 };
		this.currentSlot = -1;
	}
	
	public WeaponManager() {
		this.slots = new int[] { -1 };
		this.ammo = new int[this.slots.length];
		this.limits = new int[] { 999999 };
		this.currentSlot = -1;
	}
	
	public static void addHealthItem(final SceneObject item) {
		WeaponManager.healthGallery.addElement(item);
		if (item.state != WeaponManager.healthGallery.indexOf(item)) {
			System.out.println("WeaponManager.configHealthGallery error:dismatched index!");
		}
	}

	public final void select() {
		this.slots[0] = 0;
		this.ammo[0] = ((StateData) WeaponManager.weaponGallery.elementAt(0)).sizeY;
		final int n = 0;
		final WeaponManager weaponManager;
		if (n == -1) {
			weaponManager = this;
			final int n2 = n;
			weaponManager.currentSlot = n2;
			return;
		}
		final WeaponManager weaponManager2 = this;
		if (weaponManager2.slots[n] != -1) {
			final int n3 = n;
			weaponManager2.currentSlot = n3;
		}
	}
	
	public final int getAmmo() {
		if (this.currentSlot >= 0 && this.currentSlot < this.slots.length) {
			return this.ammo[this.currentSlot];
		}
		return -1;
	}
	
	public final void consumeAmmo() {
		if (this.currentSlot >= 0 && this.currentSlot < this.slots.length) {
			final int n;
			this.ammo[n = this.currentSlot]--;
		}
	}
	
	public final StateData getCurrentWeapon() {
		StateData weaponData = null;
		if (this.currentSlot >= 0 && this.currentSlot < this.slots.length) {
			weaponData = (StateData) WeaponManager.weaponGallery.elementAt(this.slots[this.currentSlot]);
		}
		return weaponData;
	}

	public final void applyEffect(final SceneObject sceneObject) {
		switch (sceneObject.kind) {
			case 1:
				this.slots[sceneObject.state] = sceneObject.state;
				this.ammo[sceneObject.state] = ((StateData) WeaponManager.weaponGallery.elementAt(sceneObject.state)).sizeY;
				break;
			case 2:
				final GameObject gameObject = LevelManager.getInstance().getCurrentLevel().skeleton;
				gameObject.setHealth(gameObject.getHealth() + ((SceneObject) WeaponManager.healthGallery.elementAt(sceneObject.state)).slot);
				break;
			case 9:
				this.ammo[sceneObject.state] += ((StateData) WeaponManager.weaponGallery.elementAt(sceneObject.state)).sizeX;
				break;
			case 4:
				final GameObject gameObject2 = LevelManager.getInstance().getCurrentLevel().skeleton;
				gameObject2.setCapacity(gameObject2.getCapacity() + ((SceneObject) WeaponManager.fuelGallery.elementAt(sceneObject.state)).slot);
				break;
		}
	}
	

	public final void releaseSlots() {
		this.slots = null;
		this.ammo = null;
	}
	
	public static void releaseGalleries() {
		WeaponManager.weaponGallery = null;
	}
}
