/*
 * Static galleries shared by all instances hold one weapon definition, two health pickups and one
 * fuel pickup. At load, each entry is checked so that its position in the Vector matches the index
 * it is later looked up by. Each instance holds one weapon slot with its ammo. select fills slot 0
 * with weapon 0 and a full load. applyEffect turns a picked-up SceneObject into a weapon, health,
 * ammo or fuel gain by its kind, using the object's state as the gallery index.
 */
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
		final StateData weaponData2 = new StateData();
		weaponData2.sizeZ = 0;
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
		WeaponManager.weaponGallery.addElement(weaponData2);
		// An index mismatch is only printed; loading carries on with the gallery as built.
		if (0 != WeaponManager.weaponGallery.indexOf(weaponData2)) {
			System.out.println("WeaponManager.configWeaponGallery error:dismatched index!");
		}
		final SceneObject object2 = new SceneObject();
		object2.state = 0;
		object2.slot = 100;
		// addHealthItem expects each item's state to equal its position in the gallery, here 0 and
		// then 1.
		addHealthItem(object2);
		final SceneObject object3 = new SceneObject();
		object3.state = 1;
		object3.slot = 10;
		addHealthItem(object3);
		final SceneObject object5 = new SceneObject();
		object5.state = 0;
		object5.slot = 1000;
		WeaponManager.fuelGallery.addElement(object5);
		if (object5.state != WeaponManager.fuelGallery.indexOf(object5)) {
			System.out.println("WeaponManager.configFuelGallery error:dismatched index!");
		}
	}
	
	public WeaponManager(final byte b) {
		// Slot -1 marks the slot empty. With currentSlot -1, getAmmo returns -1 and
		// getCurrentWeapon returns null until select runs.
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
		// A full load is the weapon's sizeY, which is 30 for weapon 0.
		this.ammo[0] = ((StateData) WeaponManager.weaponGallery.elementAt(0)).sizeY;
		if (this.slots[0] != -1) {
			this.currentSlot = 0;
		}
	}
	
	public final int getAmmo() {
		// An index outside the slots, including -1, gives -1 instead of reading the array.
		if (this.currentSlot >= 0 && this.currentSlot < this.slots.length) {
			return this.ammo[this.currentSlot];
		}
		return -1;
	}
	
	public final void consumeAmmo() {
		if (this.currentSlot >= 0 && this.currentSlot < this.slots.length) {
			this.ammo[this.currentSlot]--;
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
		// Kind 1 grants the weapon at index state with a full load. Kind 2 adds that health item's
		// slot value to the player's health: 100 for state 0, 10 for state 1. Kind 9 adds sizeX
		// rounds, 30 for weapon 0. Kind 4 adds fuel, 1000 for state 0. Other kinds change nothing.
		switch (sceneObject.kind) {
			case 1:
				this.slots[sceneObject.state] = sceneObject.state;
				this.ammo[sceneObject.state] = ((StateData) WeaponManager.weaponGallery.elementAt(sceneObject.state)).sizeY;
				break;
			case 2:
				final GameObject gameObject = LevelManager.getInstance().getCurrentLevel().player;
				gameObject.setHealth(gameObject.getHealth() + ((SceneObject) WeaponManager.healthGallery.elementAt(sceneObject.state)).slot);
				break;
			case 9:
				this.ammo[sceneObject.state] += ((StateData) WeaponManager.weaponGallery.elementAt(sceneObject.state)).sizeX;
				break;
			case 4:
				final GameObject gameObject2 = LevelManager.getInstance().getCurrentLevel().player;
				gameObject2.setFuel(gameObject2.getFuel() + ((SceneObject) WeaponManager.fuelGallery.elementAt(sceneObject.state)).slot);
				break;
		}
	}
	

	public final void releaseSlots() {
		this.slots = null;
		this.ammo = null;
	}
	
	public static void releaseGalleries() {
		// Only the weapon gallery is dropped; the health and fuel galleries stay in place.
		WeaponManager.weaponGallery = null;
	}
}
