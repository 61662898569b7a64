package com.example;

import com.bt.platform.domain.model.Entity;

/**
 * The example application's entity: a customer, stored in EXAMPLE_CUSTOMER and sent as
 * &lt;customer id=".." name=".." city=".."/&gt;.
 */
public class Customer implements Entity {

    private Long id;

    private String name;

    private String city;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
