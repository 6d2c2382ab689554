package com.garnotra.kardexdigital.navigation

/*
************************************************************************************
Entry of the navigation drawer: its title, icon and route
*************************************************************************************
 */
data class Item(
    val titulo: String, //The name on the route
    var seleccionada: Boolean, //The boolean is for the style of the item
    val icon: Int, //The id of the icon
    val route: String //The route name
)
