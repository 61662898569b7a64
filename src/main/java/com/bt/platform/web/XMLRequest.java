package com.bt.platform.web;

import com.bt.platform.domain.model.DefaultEntityCollectionC;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * This will contain details of the request. It is the
 * basic request object to be processed. The
 * XMLDeserializer will populate the list of entities and eent from the XML.
 * 
 *
 */
public class XMLRequest implements Serializable{

	private Collection entities = new ArrayList(16);
	private Event event;
	private String entityName;
	


	public XMLRequest(){
	}

	public Collection getEntities(){
		return entities;
	}

	public void setEntities(Collection col){
		entities = col;
	}

	public String getEntityName(){
		return entityName;
	}

	public void setEntityName(String entityName){
		this.entityName = entityName;
		entities = new DefaultEntityCollectionC(entityName);
	}

	public Event getEvent(){
		return event;
	}

	public void setEvent(Event event){
		this.event = event;
	}
}
