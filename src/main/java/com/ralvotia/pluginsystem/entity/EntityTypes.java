package com.ralvotia.pluginsystem.entity;

/**
 * Entity types of the server, each with its entity class
 */
public enum EntityTypes {
	SLIME(Slime.class),
	COW(Cow.class),
	END_BOSS(EndBoss.class),
	SHEEP(Sheep.class),
	PIG(Pig.class),
	CORRUPTION_BOSS(CorruptionBoss.class);
	private Class<? extends Entity> entityClass;
	private EntityTypes(Class<? extends Entity> entityClass) {
		this.entityClass = entityClass;
	}
	/**
	 * Returns the class of entities of this type
	 * @return Entity class of this type
	 */
	public Class<? extends Entity> getEntityClass() {return entityClass;}
}
