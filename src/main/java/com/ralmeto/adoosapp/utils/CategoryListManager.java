/*
 * Builds fixed lists of Category objects for the app, each made from a label string, a drawable
 * resource or 0, and a numeric code. The two public getCategoriesList overloads call the private
 * builders. The int overload maps a layout number to one builder. Each builder call creates a new
 * ArrayList and new Category objects, so no state is shared between calls and a caller can change
 * its list without affecting later calls. The order of the add calls inside a builder is the order
 * of the returned list.
 */
package com.ralmeto.adoosapp.utils;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields; every method is static, so the class is used without an instance.
 */
public class CategoryListManager {

    /**
     * Gives the same layout as getCategoriesList(0): a freshly built default list.
     */
    public static List<Category> getCategoriesList(){
        return getDefaultList();
    }

    /**
     * Maps a layout number to a builder. 0 gives the default list, 1 and 2 both give the list from
     * getNewList, and any other value falls back to the default. For example, 5 or -1 returns the
     * same 16 entries as 0. A null result is not possible.
     */
    public static List<Category> getCategoriesList(int listType){
        List<Category> list;
        switch (listType){
            case 0:
                list = getDefaultList();
                break;
            case 1:
                list = getNewList();
                break;
            case 2:
                list = getNewList();
                break;
            // Without this branch, list would not be definitely assigned and the return would not
            // compile; it also keeps unknown layout numbers from failing.
            default:
                list = getDefaultList();
                break;
        }
        return list;
    }

    /**
     * Builds 16 categories in display order, each with a description of its subcategories. Every
     * entry passes 0 for the drawable argument except business, which passes a drawable resource.
     */
    private static List<Category> getDefaultList(){
        List<Category> list = new ArrayList<>();
        // The constructor takes the label, the drawable (0 here), then the numeric code, which is
        // 2 for Motors.
        Category motor = new Category("Motors", 0, 2);
        motor.setDescription("Used Cars, Motorcycles & Bikes, Other Vehicles, Accessories & Parts, Boats & Marine, Other Stuff.");
        list.add(motor);

        // Sale and rent property are separate entries here, with codes 474 and 475. getNewList
        // replaces both with one "Property" entry using code 4.
        Category propsale = new Category("property for sale", 0, 474);
        propsale.setDescription("Apartments For Sale, Homes For Sale, Land For Sale, Office Space For Sale, Commercial Space For Sale.");
        list.add(propsale);

        Category jobs = new Category("jobs", 0, 7);
        jobs.setDescription("Work Wanted / Resume, Customer Service, Retail, Sales & Biz Dev, Art, Design & Graphics, Marketing & PR, HR & Recruitment.");
        list.add(jobs);

        Category rent = new Category("property for rent", 0, 475);
        rent.setDescription("Apartments For Rent, Vacation Rentals, Apartment Wanted, Roommates Wanted, Room wanted, Office Space For Rent.");
        list.add(rent);

        Category pets = new Category("pets", 0, 24);
        pets.setDescription("Dogs & Puppies, Cats & Kittens, Birds, Horses, Fish, Pet Accessories, English Bulldog, Westy, Yorkshire.");
        list.add(pets);

        // This is the only entry in this list that passes a real drawable resource instead of 0.
        Category business = new Category("business", R.drawable.category_business, 391);
        business.setDescription("Business for Sale, Office Furniture, Sale of businesses, Restaurants for Sale, Office furniture, Business for Rent.");
        list.add(business);

        Category fashion = new Category("fashion & accesories", 0, 337);
        fashion.setDescription("Men's & Women's, Baby & Kid's, Jewelry & Watches.");
        list.add(fashion);

        Category electronics = new Category("electronics", 0, 338);
        electronics.setDescription("Computers, Sound & Vision, Cameras & Photo, Phones & Telecoms, Video Games & Consoles.");
        list.add(electronics);

        Category sports = new Category("sports", 0, 13);
        sports.setDescription("Boats, Sporting Goods, Bicycles & Cycling, Skiing, Soccer, Woodwind & Brass, Yachts, Sailboats, Moorings.");
        list.add(sports);

        Category mobile = new Category("phones & telecoms", 0, 19);
        mobile.setDescription("iPhone, Phones, Samsung, Tablets & iPads, Phones, Nokia, Blackberry, HTC, Phones, Sony Ericsson, Phones, Motorola.");
        list.add(mobile);

        Category homegarden = new Category("home & garden", 0, 23);
        homegarden.setDescription("Home Appliances, Furniture & Decor, Home & Garden, Animals & Pets, Art & Antiques.");
        list.add(homegarden);

        // The label and code 473 differ from the "Books" entry in getNewList, which uses code 30.
        Category learning = new Category("education & books", 0, 473);
        learning.setDescription("Courses & Classes, Language Swap, Child & Elderly Care, Sport Teams & Partners, Musicians & Artists, Events & Shows.");
        list.add(learning);

        Category hobbies = new Category("hobbies & leisure", 0, 392);
        hobbies.setDescription("Books & Magazines, CDs, DVDs & Movies, Musical Instruments, Tickets & Events, Sporting Goods, Toys & Games, Collectibles.");
        list.add(hobbies);

        Category personals = new Category("personals", 0, 6);
        personals.setDescription("Just Friends, Men seeking Women, Women seeking Women, Women seeking Men, Men seeking Men, Casual Encounters.");
        list.add(personals);

        Category miscellaneous = new Category("miscellaneous", 0, 3);
        miscellaneous.setDescription("Health & Beauty, Business for Sale, Office Furniture, Inventory For Sale, Other Stuff.");
        list.add(miscellaneous);

        Category services = new Category("services", 0, 8);
        services.setDescription("Editorial & Translation, Moving & Transportation, Tradesmen & Handymen, Erotic Services, Event Services.");
        list.add(services);

        // The list holds exactly the 16 entries added above, in the order of the add calls.
        return list;
    }

    private static List<Category> getAlt1List(){
        List<Category> list = new ArrayList<>();
        Category motor = new Category("Motors", R.drawable.category_motor_alt1, 2);
        motor.setDescription("Used Cars, Motorcycles & Bikes, Other Vehicles, Accessories & Parts, Boats & Marine");

        Category propsale = new Category("Property for sale", R.drawable.category_prop_sale_alt1, 474);
        propsale.setDescription("Apartments, Homes, Land, Office Space, Commercial Space");

        Category jobs = new Category("Jobs", R.drawable.category_jobs_alt1, 7);
        jobs.setDescription("Work Wanted / Resume, Customer Service, Retail, Design & Graphics, HR & Recruitment");

        Category rent = new Category("Property for rent", R.drawable.category_prop_rental_alt1, 475);
        rent.setDescription("Apartments, Vacation Rentals, Roommates Wanted, Room wanted, Office Space");

        Category pets = new Category("Pets", R.drawable.category_pets_alt1, 24);
        pets.setDescription("Dogs & Puppies, Cats & Kittens, Birds, Horses, Fish, Pet Accessories");

        Category business = new Category("Business", R.drawable.category_business_alt1, 391);
        business.setDescription("Business for Sale, Office Furniture, Sale of businesses, Restaurants for Sale, Business for Rent");

        Category fashion = new Category("Fashion & Accesories", R.drawable.category_fashion_alt1, 337);
        fashion.setDescription("Men's & Women's, Baby & Kid's, Jewelry & Watches");

        Category electronics = new Category("Electronics", R.drawable.category_electronics_alt1, 338);
        electronics.setDescription("Computers, Sound & Vision, Cameras & Photo, Phones & Telecoms, Video Games & Consoles");

        Category sports = new Category("Sports", R.drawable.category_sports_alt1, 13);
        sports.setDescription("Sporting Goods, Bicycles & Cycling, Skiing, Soccer, Woodwind & Brass, Sailboats");

        Category mobile = new Category("Phones & telecoms", R.drawable.category_mobile_alt1, 19);
        mobile.setDescription("iPhone, Samsung, Tablets & iPads, Phones, Nokia, Blackberry, Sony Ericsson, Motorola");

        Category homegarden = new Category("Home & Garden", R.drawable.category_house_alt1, 23);
        homegarden.setDescription("Home Appliances, Furniture & Deco, Home & Garden, Art & Antiques");

        Category learning = new Category("Education & Books", R.drawable.category_learning_alt1, 473);
        learning.setDescription("Courses & Classes, Language Swap, Child & Elderly Care, Sport Teams, Musicians & Artists");

        Category hobbies = new Category("Hobbies & Leisure", R.drawable.category_hobbies_alt1, 392);
        hobbies.setDescription("Books & Magazines, Movies, Musical Instruments, Tickets & Events, Toys & Games, Collectibles");

        Category personals = new Category("Personals", R.drawable.category_personals_alt1, 6);
        personals.setDescription("Just Friends, Men seeking Women, Women seeking Women, Women seeking Men, Men seeking Men");

        Category miscellaneous = new Category("Miscellaneous", R.drawable.category_miscellaneous_alt1, 3);
        miscellaneous.setDescription("Health & Beauty, Inventory For Sale, Other Stuff");

        Category services = new Category("Services", R.drawable.category_services_alt1, 8);
        services.setDescription("Editorial & Translation, Transportation, Tradesmen & Handymen, Erotic Services, Event Services");

        list.add(fashion);
        list.add(electronics);
        list.add(mobile);
        list.add(homegarden);
        list.add(sports);
        list.add(hobbies);
        list.add(learning);
        list.add(pets);
        list.add(miscellaneous);
        list.add(rent);
        list.add(propsale);
        list.add(motor);
        list.add(jobs);
        list.add(services);
        list.add(personals);

        return list;
    }

    /**
     * Builds the layout returned for types 1 and 2. Every entry passes a drawable resource, and no
     * setDescription call is made, so each description stays at whatever Category sets by default.
     */
    private static List<Category> getNewList(){
        List<Category> list = new ArrayList<>();
        Category motor = new Category("Motors", R.drawable.category_motor_alt1, 2);

        // One entry with code 4 stands in for both the sale (474) and rent (475) entries of the
        // default list.
        Category propsale = new Category("Property", R.drawable.category_prop_sale_alt1, 4);

        Category jobs = new Category("Jobs", R.drawable.category_jobs_alt1, 7);

        Category pets = new Category("Pets", R.drawable.category_pets_alt1, 24);

        Category fashion = new Category("Fashion & Accesories", R.drawable.category_fashion_alt1, 337);

        Category electronics = new Category("Electronics", R.drawable.category_electronics_alt1, 338);

        Category sports = new Category("Sports", R.drawable.category_sports_alt1, 13);

        Category mobile = new Category("Phones & telecoms", R.drawable.category_mobile_alt1, 19);

        Category homegarden = new Category("Home & Garden", R.drawable.category_house_alt1, 23);

        // The label is shortened to "Books" and the code changes from 473 to 30 compared with the
        // default list.
        Category learning = new Category("Books", R.drawable.category_learning_alt1, 30);

        Category personals = new Category("Personals", R.drawable.category_personals_alt1, 6);

        Category miscellaneous = new Category("Miscellaneous", R.drawable.category_miscellaneous_alt1, 3);

        Category services = new Category("Services", R.drawable.category_services_alt1, 8);

        //Add new categories
        Category babies = new Category("babies", R.drawable.icon_baby_alt1, 27);
        // The categories created from here on have no counterpart in the default list. Their
        // labels are lowercase identifiers rather than display-style titles like the entries
        // above.
        Category collectibles = new Category("collectibles", R.drawable.icon_collectible_alt1, 35);
        Category musicalInstruments = new Category("musical", R.drawable.icon_musical_alt1, 31);
        // Reuses code 391 and the business drawable, matching the business entry of the other
        // builders under a different label.
        Category buisnessEquipments = new Category("bussinessEquipment", R.drawable.category_business_alt1, 391);

        // The order of these add calls alone sets the display order, starting with fashion and the
        // new babies entry. The result has 16 entries; personals is constructed above but not
        // added.
        list.add(fashion);
        list.add(babies);
        list.add(electronics);
        list.add(mobile);
        list.add(homegarden);
        list.add(sports);
        list.add(collectibles);
        list.add(musicalInstruments);
        list.add(learning);
        list.add(pets);
        list.add(buisnessEquipments);
        list.add(miscellaneous);
        list.add(propsale);
        list.add(motor);
        list.add(jobs);
        list.add(services);

        // Returns a fresh list on each call, so sorting or removing entries here does not affect
        // the next call.
        return list;
    }
}
