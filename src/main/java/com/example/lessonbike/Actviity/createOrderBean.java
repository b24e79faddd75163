/*
 * Empty class with no fields or methods.
 */
package com.example.lessonbike.Actviity;

public class createOrderBean {
}
