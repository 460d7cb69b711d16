/*
 * Envelope for the resource tab reply, holding a result code, a message and a ResourceTabs payload
 * whose list describes each tab by click address, title and integer type. ResourceTabs and Tabs
 * are nested non-static inner classes. A Tabs instance therefore needs an enclosing ResourceTabs,
 * which in turn needs a ResourceTabEntity.
 */
package com.ixtatec.assistant.terrariabox.modResource.entity;

import java.io.Serializable;
import java.util.List;

public class ResourceTabEntity implements Serializable{


    private ResourceTabs data;
    private String msg;
    /**
     * The explicit 0 equals Java's int default, so an instance built by the constructor reads 0
     * until setRc is called.
     */
    private int rc = 0;

    public ResourceTabs getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getRc() {
        return rc;
    }

    public void setData(ResourceTabs data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    public class ResourceTabs implements Serializable {

        /**
         * Public and also wrapped by accessors; both paths reach the same list, which is null
         * until it is assigned.
         */
        public List<Tabs> materialTab;

        public List<ResourceTabEntity.ResourceTabs.Tabs> getMaterialTab() {
            return materialTab;
        }

        public void setMaterialTab(List<ResourceTabEntity.ResourceTabs.Tabs> materialTab) {
            this.materialTab = materialTab;
        }

        public class Tabs implements Serializable{
            /**
             * Package-private fields, reachable directly from this package or through the
             * accessors below.
             */
            String clickUrl;
            String title;
            int type;

            public String getClickUrl() {
                return clickUrl;
            }

            public String getTitle() {
                return title;
            }

            public int getType() {
                return type;
            }

            public void setClickUrl(String clickUrl) {
                this.clickUrl = clickUrl;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setType(int type) {
                this.type = type;
            }
        }
    }
}
