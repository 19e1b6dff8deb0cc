/*
 * Type name, description and extra text shared by FileChild and FileGroup.
 */
package com.my.file.free.function.transfer.bean;

public class TransferBaseBean {
    public String typeName;

    public String description;

    public String extra;

}
