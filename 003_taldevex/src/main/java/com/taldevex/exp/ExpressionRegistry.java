/*
 * Maps integer operator ids to OperatorEntry records, each holding a type and three return-type
 * codes. The constructor registers every entry with a null state factory. getEntry attaches the
 * implementation factory on the first lookup of an id, so factories are created only for ids
 * actually requested. The entry is stored with its factory, so later lookups skip the switch.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnIntToObjHashtable;

public class ExpressionRegistry {
	private collxnIntToObjHashtable entries;

	public ExpressionRegistry() {
		entries = new collxnIntToObjHashtable(40);
		// Registration order does not matter, since entries are keyed by id; registering an id
		// twice keeps only the later entry.
		registerOpcode222();
		registerOpcode221();
		registerOpcode198();
		registerOpcode1();
		registerOpcode185();
		registerOpcode506();
		registerOpcode76();
		registerOpcode144();
		registerOpcode29();
		registerOpcode130();
		registerOpcode45();
		registerOpcode254();
		registerOpcode47();
		registerOpcode255();
		registerOpcode48();
		registerOpcode256();
		registerOpcode49();
		registerOpcode243();
		registerOpcode46();
		registerOpcode244();
		registerOpcode245();
		registerOpcode264();
		registerOpcode281();
		registerOpcode285();
		registerOpcode284();
		registerOpcode120();
		registerOpcode40();
		registerOpcode118();
		registerOpcode117();
		registerOpcode186();
		registerOpcode14();
	}

	/**
	 * Ids 45 and 254 share identical codes and both receive a ValueStateFactory.
	 */
	public void registerOpcode45() {
		register(45, null, 0, -6, 0, 91);
	}
	public void registerOpcode254() {
		register(254, null, 0, -6, 0, 91);
	}
	public void registerOpcode47() {
		register(47, null, 0, -7, 0, 92);
	}
	/**
	 * 255 repeats the codes of 47 and later gets an Opcode47Factory; 256 likewise mirrors 48.
	 */
	public void registerOpcode255() {
		register(255, null, 0, -7, 0, 92);
	}
	public void registerOpcode48() {
		register(48, null, 0, -13, 0, 93);
	}
	public void registerOpcode256() {
		register(256, null, 0, -13, 0, 93);
	}
	/**
	 * Ids 49, 243, 46, 244, 245 and 264 register the same codes but each gets its own factory
	 * class.
	 */
	public void registerOpcode49() {
		register(49, null, 0, -30, 0, 12);
	}
	public void registerOpcode243() {
		register(243, null, 0, -30, 0, 12);
	}
	public void registerOpcode46() {
		register(46, null, 0, -30, 0, 12);
	}
	public void registerOpcode244() {
		register(244, null, 0, -30, 0, 12);
	}
	public void registerOpcode245() {
		register(245, null, 0, -30, 0, 12);
	}
	public void registerOpcode264() {
		register(264, null, 0, -30, 0, 12);
	}
	public void registerOpcode76() {
		register(76, null, 2, -38, 0, 4);
	}
	/**
	 * The entry is stored under -506, so getEntry must be asked for -506; attachImplementation
	 * handles either sign.
	 */
	public void registerOpcode506() {
		register(-506, null, 2, 1, 1, 1);
	}
	public void registerOpcode284() {
		register(284, null, 3, -38, 0, 4);
	}
	public void registerOpcode222() {
		register(222, null, 1, 1, 1, 1);
	}
	public void registerOpcode221() {
		register(221, null, 1, 1, 1, 1);
	}
	public void registerOpcode1() {
		register(1, null, 1, 1, 1, 3);
	}
	public void registerOpcode281() {
		register(281, null, 1, -38, 0, 4);
	}
	public void registerOpcode198() {
		register(198, null, 2, 2, 2, 1);
	}
	public void registerOpcode185() {
		register(185, null, 3, 1, 1, 1);
	}
	public void registerOpcode285() {
		register(285, null, 1, 1, 1, 6);
	}
	public void registerOpcode144() {
		register(144, null, 2, -38, 0, 4);
	}
	public void registerOpcode29() {
		register(29, null, 1, -38, 0, 4);
	}
	public void registerOpcode130() {
		register(130, null, 1, -38, 0, 4);
	}
	public void registerOpcode40() {
		register(40, null, 1, -38, 0, 4);
	}
	public void registerOpcode118() {
		register(118, null, 1, -38, 0, 120);
	}
	public void registerOpcode117() {
		register(117, null, 1, -38, 0, 120);
	}
	public void registerOpcode186() {
		register(186, null, 1, -38, 0, 120);
	}
	public void registerOpcode14() {
		register(14, null, 1, -38, 0, 120);
	}
	public void registerOpcode120() {
		register(120, null, 2, -38, 0, 4);
	}
	/**
	 * pId must be registered: an unknown id returns null from the table, and the getFactory call
	 * then throws NullPointerException. The null-factory test makes the switch run only on the
	 * first lookup.
	 */
	public OperatorEntry getEntry(int pId) {
		OperatorEntry e = (OperatorEntry) entries.get(pId);
		if (e.getFactory() == null) {
			attachImplementation(e);
		}
		return e;
	}
	public collxnIntToObjHashtable getEntries() {
		return entries;
	}

	/**
	 * put replaces any entry already held for pId; every call in this class passes null for
	 * pState.
	 */
	public void register(int pId,
		StateFactory pState,
		int pType,
		int pReturnType1,
		int pReturnType2,
		int pReturnType3) {
		OperatorEntry entry =
			new OperatorEntry(pId, pState, pType, pReturnType1, pReturnType2, pReturnType3);
		entries.put(pId, entry);
	}

	/**
	 * Every id registered by the constructor has a case here. The 255 and 256 entries reuse the
	 * factory classes of 47 and 48, and 254 reuses the one for 45.
	 */
	private void attachImplementation(OperatorEntry pEntry) {
		switch (pEntry.getId()) {
			case 1 :
				pEntry.setFactory(new Opcode1Factory());
				break;

			case 14 :
				pEntry.setFactory(new Opcode14Factory());
				break;

			case 29 :
				pEntry.setFactory(new Opcode29Factory());
				break;

			case 40 :
				pEntry.setFactory(new Opcode40Factory());
				break;

			case 45 :
				pEntry.setFactory(new ValueStateFactory());
				break;

			case 46 :
				pEntry.setFactory(new Opcode46Factory());
				break;

			case 47 :
				pEntry.setFactory(new Opcode47Factory());
				break;

			case 48 :
				pEntry.setFactory(new Opcode48Factory());
				break;

			case 49 :
				pEntry.setFactory(new Opcode49Factory());
				break;

			case 76 :
				pEntry.setFactory(new Opcode76Factory());
				break;

			case 117 :
				pEntry.setFactory(new Opcode117Factory());
				break;

			case 118 :
				pEntry.setFactory(new Opcode118Factory());
				break;

			case 120 :
				pEntry.setFactory(new Opcode120Factory());
				break;

			case 130 :
				pEntry.setFactory(new Opcode130Factory());
				break;

			case 144 :
				pEntry.setFactory(new Opcode144Factory());
				break;

			case 185 :
				pEntry.setFactory(new Opcode185Factory());
				break;

			case 186 :
				pEntry.setFactory(new Opcode186Factory());
				break;

			case 198 :
				pEntry.setFactory(new Opcode198Factory());
				break;

			case 221 :
				pEntry.setFactory(new Opcode221Factory());
				break;

			case 222 :
				pEntry.setFactory(new Opcode222Factory());
				break;

			case 243 :
				pEntry.setFactory(new Opcode243Factory());
				break;

			case 244 :
				pEntry.setFactory(new Opcode244Factory());
				break;

			case 245 :
				pEntry.setFactory(new Opcode245Factory());
				break;

			case 254 :
				pEntry.setFactory(new ValueStateFactory());
				break;

			case 255 :
				pEntry.setFactory(new Opcode47Factory());
				break;

			case 256 :
				pEntry.setFactory(new Opcode48Factory());
				break;

			case 264 :
				pEntry.setFactory(new Opcode264Factory());
				break;

			case 281 :
				pEntry.setFactory(new Opcode281Factory());
				break;

			case 284 :
				pEntry.setFactory(new Opcode284Factory());
				break;

			case 285 :
				pEntry.setFactory(new Opcode285Factory());
				break;

			case -506 :
			case 506 :
				pEntry.setFactory(new Opcode506Factory());
				break;

		}

	}
}
